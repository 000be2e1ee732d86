/*
 * Plain bean that the example mapping ties to hbmdb_customer; its id, name and email map to the
 * columns that the validator compares with the database.
 */
package soldelix.openshop.hibernate.validation.example;

/**
 * Persistent class of the example mapping.
 */
public class Customer {

    private Long id;

    private String name;

    private String email;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
