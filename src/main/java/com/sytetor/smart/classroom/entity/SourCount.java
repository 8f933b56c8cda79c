/*
 * Serializable pair of strings, a context text and an answer, with plain accessors and a toString
 * that prints both.
 */
package com.sytetor.smart.classroom.entity;

import java.io.Serializable;

public class SourCount implements Serializable
{

    /**
     * Capitalized field name, so setContext assigns it without this.
     */
    private String Context;

    private String answer;

    @Override
    public String toString() {
        return "SourCount{" +
                "Context='" + Context + '\'' +
                ", answer='" + answer + '\'' +
                '}';
    }

    public String getContext() {
        return Context;
    }

    public void setContext(String context) {
        Context = context;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
