package com.talretia.msnmessenger.Interface;

/**
 * Single callback; the one implementation shown here starts TelaPrincipal and finishes the calling
 * Activity.
 */
public interface NotificationInterface {

     void  doSomenthic();

}
