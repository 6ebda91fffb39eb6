/*
 * Pairs a client id with its name as a serializable bean. With no constructor, ClientID starts at
 * 0 and ClientName at null.
 */
package emp.promotorapp.framework.entity;

import java.io.Serializable;

public class PromotorInRetailer  implements Serializable {
    private int ClientID;

    public int getClientID() {
        return ClientID;
    }

    public void setClientID(int clientid) {
        ClientID = clientid;
    }

    private String ClientName;

    public String getClientName() {
        return ClientName;
    }

    public void setClientName(String clientname) {
        ClientName = clientname;
    }
}
