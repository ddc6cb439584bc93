/*
 * Plain entity for one CUSTOM_FIELD row, an Id and a name, filled and stored by its DAO; it holds
 * no session and no relations.
 */
package de.dorlatix.picturenotes;

/**
 * Entity mapped to table "CUSTOM_FIELD".
 */
public class CustomField {

    private Long Id;
    private String name;

    public CustomField() {
    }

    public CustomField(Long Id, String name) {
        this.Id = Id;
        this.name = name;
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
