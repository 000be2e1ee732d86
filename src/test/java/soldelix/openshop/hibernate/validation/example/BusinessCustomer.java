package soldelix.openshop.hibernate.validation.example;

/**
 * Persistent subclass of the example mapping, in a table of its own.
 */
public class BusinessCustomer extends Customer {

    private String company;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
