package com.sytetor.smart.classroom.entity;

/**
 * A choice shown in a MappingDialog: the id sent to the server and the name shown (-1 = no choice).
 */
public class Mapping {

    private int id;
    private String name;

    public Mapping(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
