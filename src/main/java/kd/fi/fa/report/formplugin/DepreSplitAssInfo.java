/*
 * The dimensions of one depreciation split entry, or of an org's split schema, kept in order: for
 * each one the entity number (or assistant group id), the data id, and whether it is base data or
 * assistant data. A schema dimension also keeps the fin-card field path that gives a card's value.
 * An entry also carries its duty name, percent and the message built for it.
 */
package kd.fi.fa.report.formplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DepreSplitAssInfo {
    private final List<String> bizNum = new ArrayList<>();
    private final List<Long> bizDataId = new ArrayList<>();
    private final List<Boolean> baseData = new ArrayList<>();
    private final List<String> schemaAssValueField = new ArrayList<>();
    private String orgDutyName;
    private BigDecimal percent;
    private String msg;

    public void addBaseDataInfo(String bizNum, Long dataId) {
        add(bizNum, dataId, true);
    }

    public void addAsstData(String asstGroupId, Long dataId) {
        add(asstGroupId, dataId, false);
    }

    public void addSchemaBaseDataInfo(String bizNum, Long dataId, String valueField) {
        add(bizNum, dataId, true);
        schemaAssValueField.add(valueField);
    }

    public void addSchemaAsstDataInfo(String asstGroupId, String valueField) {
        add(asstGroupId, 0L, false);
        schemaAssValueField.add(valueField);
    }

    private void add(String num, Long dataId, boolean isBaseData) {
        bizNum.add(num);
        bizDataId.add(dataId);
        baseData.add(isBaseData);
    }

    /** The number of dimensions. */
    public int getDataIndex() {
        return bizNum.size();
    }

    public boolean isBaseDataByIndex(int index) {
        return baseData.get(index);
    }

    public List<String> getBizNum() {
        return bizNum;
    }

    public List<Long> getBizDataId() {
        return bizDataId;
    }

    public List<String> getSchemaAssValueField() {
        return schemaAssValueField;
    }

    /** The entity numbers and assistant group ids this entry's dimensions belong to. */
    public Set<String> getHeadAssEntity() {
        return new HashSet<>(bizNum);
    }

    public String getOrgDutyName() {
        return orgDutyName;
    }

    public void setOrgDutyName(String orgDutyName) {
        this.orgDutyName = orgDutyName;
    }

    public BigDecimal getPercent() {
        return percent;
    }

    public void setPercent(BigDecimal percent) {
        this.percent = percent;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
