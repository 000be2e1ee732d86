package soldelix.openshop.hibernate.validation.example;

/**
 * Persistent class of the example mapping, referencing a customer.
 */
public class CustomerOrder {

    private Long id;

    private Customer customer;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
}
