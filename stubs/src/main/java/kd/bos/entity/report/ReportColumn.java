// Stand-in for the host platform's report field column; a column may show a property
// (displayProp) of the base data that another field (refBasedataProp) references.
package kd.bos.entity.report;

public class ReportColumn extends AbstractReportColumn {
    private static final long serialVersionUID = 1L;
    public static final String TYPE_AMOUNT = "amount";
    private String fieldType;
    private boolean hide;
    private String refBasedataProp;
    private String displayProp;

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public boolean isHide() {
        return hide;
    }

    public String getRefBasedataProp() {
        return refBasedataProp;
    }

    public void setRefBasedataProp(String refBasedataProp) {
        this.refBasedataProp = refBasedataProp;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }
}
