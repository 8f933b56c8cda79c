package com.sytetor.smart.classroom.entity;

/**
 * Answer to a matching SMS code: the ticket that register and reset password send.
 */
public class VerifyCode {

    private String ticket;

    public String getTicket() {
        return ticket;
    }
}
