/*
 * Holds a named statistic with its number and colour, all three as strings. The number is not
 * parsed or range-checked here, and any unset field reads as null.
 */
package bellanor.com.smartcontract.model;

public class DashboardStat_Model {
    String StatName;
    String StatNumber,StatColor;

    public String getStatName() {
        return StatName;
    }

    public void setStatName(String statName) {
        StatName = statName;
    }

    public String getStatNumber() {
        return StatNumber;
    }

    public void setStatNumber(String statNumber) {
        StatNumber = statNumber;
    }

    public String getStatColor() {
        return StatColor;
    }

    public void setStatColor(String statColor) {
        StatColor = statColor;
    }
}
