/*
 * Wraps a single list of ContractingParty_Term_Row_Model name/value rows. The list is null until
 * set, and the setter keeps the caller's reference rather than copying it.
 */
package bellanor.com.smartcontract.model;

import java.util.ArrayList;

public class ContractingParty_Model {
    ArrayList<ContractingParty_Term_Row_Model> ContractingPartyRowList;

    public ArrayList<ContractingParty_Term_Row_Model> getContractingPartyRowList() {
        return ContractingPartyRowList;
    }

    public void setContractingPartyRowList(ArrayList<ContractingParty_Term_Row_Model> contractingPartyRowList) {
        ContractingPartyRowList = contractingPartyRowList;
    }
}
