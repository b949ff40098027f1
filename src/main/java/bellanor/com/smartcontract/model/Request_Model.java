package bellanor.com.smartcontract.model;

/**
 * Same name and value shape as ContractingParty_Term_Row_Model, but a distinct type.
 */
public class Request_Model {
    String TermDisplayName, TermValue;

    public String getTermDisplayName() {
        return TermDisplayName;
    }

    public void setTermDisplayName(String termDisplayName) {
        TermDisplayName = termDisplayName;
    }

    public String getTermValue() {
        return TermValue;
    }

    public void setTermValue(String termValue) {
        TermValue = termValue;
    }
}
