package com.fenlalia.app.bean;

/**
 * A rice kind the user keeps for the rice cookers (product-service rice/list); the list sent to
 * rice/delete is made of these too.
 */
public class Rice {

    private int id;
    private String name;
    private String pic;
    /**
     * A built-in kind, which cannot be deleted.
     */
    private boolean isDefault;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
