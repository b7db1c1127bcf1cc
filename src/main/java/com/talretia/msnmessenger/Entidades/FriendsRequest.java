/*
 * A Friends record that also carries a request id, exposed through a plain getter and setter.
 */
package com.talretia.msnmessenger.Entidades;

public class FriendsRequest extends Friends {

    private int id_request;

    public int getId_request() {
        return id_request;
    }

    public void setId_request(int id_request) {
        this.id_request = id_request;
    }
}
