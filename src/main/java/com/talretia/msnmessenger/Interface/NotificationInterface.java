package com.talretia.msnmessenger.Interface;

/**
 * Single callback; the one implementation shown here starts TelaPrincipal in a new task.
 */
public interface NotificationInterface {

     void  abrirTelaPrincipal();

}
