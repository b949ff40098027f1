/*
 * Holds one display-name/value pair as two strings, each null until its setter runs. Nothing
 * checks or trims the values.
 */
package bellanor.com.smartcontract.model;

public class ContractingParty_Term_Row_Model {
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
