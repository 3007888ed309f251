/*
 * Builds, for each asset card in a depreciation report, a text describing how its depreciation is
 * split across dimensions. The text comes from the card's split setup entries, or from its
 * organisation's split schema when no entry exists. The constructor fixes the depreciation use and
 * period. setDatas then loads the real-card to master-card map and the organisation set.
 * queryDimInfo must run next: it loads setups and schemas, batch-loads every name it needs and
 * stores a prebuilt message on each setup entry. getDepresetUpMsg then only reads these shared
 * maps for each row, so it must not be called before queryDimInfo.
 */
package kd.fi.fa.report.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.fa.business.depretask.DepreSplitDetailUtils;
import kd.fi.fa.common.util.Fa;
import kd.fi.fa.report.formplugin.DepreSplitAssInfo;

/**
 * 卡片分摊维度信息处理器
 */
public class CardDepreSplitDimInfoProcessor {

    //卡片分摊维度最长展示长度
    private static final int DISPLAY_MSG_LENGTH = 500;
    private Long depreuseId = null;
    private Long periodId = null;
    /**
     * Starts as an empty mutable set so the two-argument setDatas can add organisations to it; the
     * three-argument setDatas replaces it with the caller's set.
     */
    private Set<Long> orgIdSet = new HashSet<>(4);
    private Set<Object> fincardIds = new HashSet<Object>(1000);
    //key=实体bizNum, value=实体名称
    Map<String, String> bosEntityNameMap = new HashMap<>(16);
    //key=辅助组id, value=辅助组名称
    Map<String, String> asstGroupNameMap = new HashMap<>(8);
    /**
     * Split setups are stored against the card's master id, not its real-card id, so every lookup
     * first goes through this map.
     */
    Map<Long, Long> realCardMasterMap = new HashMap<>();
    //key=财务卡片id, value=分摊配置找基础资料/辅助资料
    Map<Object, DynamicObject> extraFinCardMap = new HashMap<>();
    /**
     * Maps a head-use department id to the name of its organisation duty; it is filled only when
     * some organisation has a split schema, otherwise it is an empty immutable map.
     */
    Map<Long, String> orgDutyNameMap = new HashMap<>();
    //key=orgId.depreuse.realcardId, value=折旧分摊分录维度展示
    Map<String, List<DepreSplitAssInfo>> cardAssInfoMap = new HashMap<>();
    //key=orgId, value=折旧分摊方案
    Map<Long, DepreSplitAssInfo> orgSchemaAssInfo = new HashMap<>(16);
    /**
     * Label put in front of the duty name in every message segment, for example "label-dutyName/".
     */
    private String orgDutyDisplayName = ResManager.loadKDString("部门属性", "CardDepreSplitDimInfoProcessor_1", "fi-fa-report");


    /**
     * depreuseId is used in the setup filter, the schema cache key and the message key; periodId
     * is used only to pick setups valid in that period.
     */
    public CardDepreSplitDimInfoProcessor(Long depreuseId, Long periodId) {
        this.depreuseId = depreuseId;
        this.periodId = periodId;
    }

    /**
     * Keeps the caller's organisation set as given; the org column of each real card does not
     * change it here.
     */
    public void setDatas(Set<Long> orgIdSet, Set<Object> realCardIdSet, Set<Object> fincardIds) {
        this.orgIdSet = orgIdSet;
        this.fincardIds = fincardIds;
        // One batched query resolves the master id of every real card in the report.
        DynamicObjectCollection realCardMaster = QueryServiceHelper.query("fa_card_real","id,masterid,org",
                new QFilter[]{
                        new QFilter("id", QCP.in, realCardIdSet)
                });
        for (DynamicObject realCard : realCardMaster) {
            realCardMasterMap.put(realCard.getLong("id"), realCard.getLong("masterid"));
        }
    }

    /**
     * Takes the organisations from the cards themselves and adds them to the current orgIdSet, so
     * calling it again adds to the set rather than replacing it.
     */
    public void setDatas(Set<Object> realCardIdSet, Set<Object> fincardIds) {
        this.fincardIds = fincardIds;
        DynamicObjectCollection realCardMaster = QueryServiceHelper.query("fa_card_real","id,masterid,org",
                new QFilter[]{
                        new QFilter("id", QCP.in, realCardIdSet)
                });
        for (DynamicObject realCard : realCardMaster) {
            realCardMasterMap.put(realCard.getLong("id"), realCard.getLong("masterid"));
            orgIdSet.add(realCard.getLong("org"));
        }
    }


    /**
     * Requires setDatas first: its filters read orgIdSet and the master ids in realCardMasterMap,
     * and the fin-card query reads fincardIds.
     */
    public void queryDimInfo() {
        // A setup is used when beginperiod <= periodId < endperiod; with periodId 5, a setup from
        // 5 to 6 matches, but one ending at 5 does not.
        QFilter[] splitSetUpFilters = new QFilter[] {
                new QFilter("status", "=", "C"),
                new QFilter("beginperiod", "<=", periodId),
                new QFilter("endperiod", ">", periodId),
                new QFilter("depreuse", "=", depreuseId),
                new QFilter("createorg", QCP.in, orgIdSet),
                new QFilter("realcard", QCP.in, realCardMasterMap.values())
        };
        // 折旧分摊配置
        DynamicObject[] depreSplitSetup = BusinessDataServiceHelper.load("fa_depresplitsetup",
                "createorg.id createorg, depreuse.id depreuse, realcard.id realcard," +
                " assentry.orgduty, assentry.orgduty.name, assentry.percent, assentry.assinfo, assentry.assinfoimport",
                splitSetUpFilters);

        // 折旧分摊维度处理
        Map<Long, Map<DynamicObject, String>> orgSchemeMap = new HashMap<>(orgIdSet.size());
        // Organisations whose schema is null or empty are left out, so orgSchemaAssInfo only gets
        // entries for organisations that really have a schema.
        for (Long orgId : orgIdSet) {
            Map<DynamicObject, String> splitSchemaMap = getOrgDepreSplitSchema(orgId, depreuseId);
            if (splitSchemaMap != null && splitSchemaMap.size() > 0) {
                orgSchemeMap.put(orgId, splitSchemaMap);
            }
        }
        boolean hasSplitSchema = orgSchemeMap.size() > 0;

        // 没有配置折旧分摊也没有折旧分摊方案
        if (!hasSplitSchema && (depreSplitSetup == null || depreSplitSetup.length == 0)) {
            return;
        }
        // Entity types collected here are reused by fillDepreSplitAssInfoMsg to read each
        // base-data record's name property.
        Map<String, BasedataEntityType> bosEntityTypeMap = new HashMap<>(20);
        Set<Long> asstDataIdSet = new HashSet<>(10);
        Set<String> schemaConfigFields = new HashSet<>(6);
        // Each schema entry pairs an assistant type with a field path on the fin card; the path
        // gives the card's value for that dimension.
        for (Map.Entry<Long, Map<DynamicObject, String>> orgSchema : orgSchemeMap.entrySet()) {
            // 按组织收集折旧分摊方案维度
            Long orgId = orgSchema.getKey();
            Map<DynamicObject, String> orgSplitSchema = orgSchema.getValue();
            DepreSplitAssInfo depreSplitAssInfo = new DepreSplitAssInfo();
            for (Map.Entry<DynamicObject, String> entry : orgSplitSchema.entrySet()) {
                DynamicObject assType = entry.getKey();
                String valueType = assType.getString("valuetype");
                String bizNum = "";
                String bizEntityName = "";
                // Value type "1" points to a base-data entity; its name and type are cached once
                // per entity number, and the schema field path is joined with the entity's name
                // property so the card query returns a readable name.
                if ("1".equals(valueType)) {
                    bizNum = assType.getString("valuesource.number");
                    bizEntityName = assType.getString("valuesource.name");
                    if (!bosEntityNameMap.containsKey(bizNum)) {
                        bosEntityNameMap.put(bizNum, bizEntityName);
                    }
                    if (!bosEntityTypeMap.containsKey(bizNum)) {
                        BasedataEntityType dataEntityType = (BasedataEntityType) MetadataServiceHelper.getDataEntityType(bizNum);
                        bosEntityTypeMap.put(bizNum, dataEntityType);
                    }
                    String nameProperty = bosEntityTypeMap.get(bizNum).getNameProperty();
                    depreSplitAssInfo.addSchemaBaseDataInfo(bizNum, 0L, Fa.dot(entry.getValue(), nameProperty));
                } else if ("2".equals(valueType)) {
                    bizNum = assType.getString("assistanttype.id");
                    bizEntityName = assType.getString("assistanttype.name");
                    asstGroupNameMap.put(bizNum, bizEntityName);
                    depreSplitAssInfo.addSchemaAsstDataInfo(bizNum, Fa.dot(entry.getValue(), "name"));
                }
            }
            orgSchemaAssInfo.put(orgId, depreSplitAssInfo);
            List<String> schemaAssValueField = depreSplitAssInfo.getSchemaAssValueField();
            // Schema field paths from all organisations are merged so one fin-card query can cover
            // every organisation.
            schemaConfigFields.addAll(schemaAssValueField);
        }
        // 查询财务卡片辅助资料
        // fincard.fa_cardclass => fa_cardclass, select fa_cardclass => fa_cardclass as fincard.fa_cardclass
        Set<String> selectFields = new HashSet<>(schemaConfigFields.size());
        // A path with the "fincard." prefix is selected without the prefix but aliased back to the
        // full path, so extraCard.get(field) in the message builders finds it under the same path
        // the schema stores.
        for (String field : schemaConfigFields) {
            if (field.startsWith("fincard.")) {
                selectFields.add(field.replaceFirst("fincard\\.","") + " as " + field);
            } else {
                selectFields.add(field);
            }
        }
        // "id" keys extraFinCardMap, and "realcard.headusedept" is needed for the duty lookup in
        // schema messages.
        selectFields.add("id");
        selectFields.add("realcard.headusedept");
        DynamicObjectCollection finExtra = QueryServiceHelper.query("fa_card_fin", String.join(",", selectFields),
                new QFilter[]{
                        new QFilter("id", QCP.in, fincardIds)
                });
        // Collectors.toMap throws IllegalStateException on a duplicate key, so each fin-card id
        // must come back in only one row.
        extraFinCardMap = finExtra.stream()
                .collect(Collectors.toMap(c -> c.get("id"), c -> c));
        if (hasSplitSchema) {
            // 查询使用部门所管理组织的部门属性
            Set<Long> headUseDepts = finExtra.stream()
                    .map(c -> c.getLong("realcard.headusedept"))
                    .collect(Collectors.toSet());
            // The head-use department ids are passed as organisation ids, because duty relations
            // are looked up by org.
            orgDutyNameMap = getOrgDuty(headUseDepts);
        } else {
            orgDutyNameMap = Collections.emptyMap();
        }
        Map<String, Set<Long>> baseDataKeyMap = new HashMap<>(10);

        // 收集所有需要查询的数据
        for (DynamicObject setup : depreSplitSetup) {

            // This depreuseId shadows the field; both come from the same filter, so the values
            // match.
            long orgId = setup.getLong("createorg.id");
            long depreuseId = setup.getLong("depreuse.id");
            long realcardId = setup.getLong("realcard.id");
            // Same key format as getDepresetUpMsg builds, for example org 100, depreuse 7 and
            // master card 300 give "100.7.300".
            String key = orgId + "." + depreuseId + "." + realcardId;
            DynamicObjectCollection assentry = setup.getDynamicObjectCollection("assentry");
            List<DepreSplitAssInfo> assInfoList = new ArrayList<>(assentry.size());
            cardAssInfoMap.put(key, assInfoList);
            for (DynamicObject detail : assentry) {
                long orgDutyId = detail.getLong("orgduty.id");
                String orgDutyName = detail.getString("orgduty.name");
                BigDecimal percent = detail.getBigDecimal("percent");
                String assinfo = detail.getString("assinfo");
                String assinfoimport = detail.getString("assinfoimport");
                // assinfo holds ';'-separated "bizNum|dataId" pairs, and assinfoimport holds
                // ','-separated tags; the two are matched by position, so both must list the same
                // number of items.
                String[] assGroups = assinfo.split(";");

                // 以[2]开头的按辅助资料处理, 其余按基础资料处理
                String[] assImportGroups = assinfoimport.split(",");
                DepreSplitAssInfo depreSplitAssInfo = new DepreSplitAssInfo();
                depreSplitAssInfo.setOrgDutyName(orgDutyName);
                depreSplitAssInfo.setPercent(percent);
                assInfoList.add(depreSplitAssInfo);
                for (int i = 0; i < assGroups.length; i++) {
                    String assGroup = assGroups[i];
                    String importGroup = assImportGroups[i];
                    // 收集辅助资料id和基础资料id
                    String[] split = assGroup.split("\\|");
                    // For the segment "abc|42", bizNum is "abc" and the data id is 42.
                    String bizNum = split[0];
                    String bizDataId = split[1];
                    if (importGroup.startsWith("[2]")) {
                        // For assistant data, bizNum is the assistant group id, which
                        // collectAsstGroupName parses as a long.
                        depreSplitAssInfo.addAsstData(bizNum, Long.parseLong(bizDataId));
                        asstDataIdSet.add(Long.parseLong(bizDataId));
                        // 收集辅助组信息
                        collectAsstGroupName(bizNum);
                    } else {
                        depreSplitAssInfo.addBaseDataInfo(bizNum, Long.parseLong(bizDataId));
                        // Base-data ids are grouped by entity number so that each entity is loaded
                        // once, in a single batch.
                        putKeyMap(baseDataKeyMap, bizNum, Long.parseLong(bizDataId));
                    }
                }
            }
        }

        // 查询bosEntity实体, 获取实体名称
        Map<String, Map<Object, DynamicObject>> baseDataNameMap = new HashMap<>(baseDataKeyMap.size());
        //key=bizNum, value=map(key=基础资料对象id, value=基础资料对象)
        if (baseDataKeyMap.size() > 0) {
            // Display names of the base-data entities used by setups; putAll overwrites any name
            // already taken from the schema for the same number.
            DynamicObject[] bosEntities = BusinessDataServiceHelper.load("bos_entityobject", "number, name",
                    new QFilter[]{
                            new QFilter("number", QCP.in, baseDataKeyMap.keySet())
                    });
            Map<String, String> setBosEntityNameMap = Arrays.stream(bosEntities)
                    .collect(Collectors.toMap(b -> b.getString("number"), b -> b.getString("name")));
            bosEntityNameMap.putAll(setBosEntityNameMap);

            // 查询基础资料
            for (Map.Entry<String, Set<Long>> bizNumEntry : baseDataKeyMap.entrySet()) {
                // 基础资料实体信息
                String bizNum = bizNumEntry.getKey();
                MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(bizNum);
                // The cast needs every referenced entity to be base data, or a ClassCastException
                // ends the whole query.
                BasedataEntityType entityType = (BasedataEntityType) dataEntityType;
                String nameProp = entityType.getNameProperty();
                String numberProp = entityType.getNumberProperty();
                bosEntityTypeMap.put(bizNum, entityType);
                // 基础资料数据
                Map<Object, DynamicObject> baseDataCache = BusinessDataServiceHelper.loadFromCache(bizNum,
                        String.join(",", nameProp, numberProp),
                        new QFilter[]{
                                new QFilter("id", QCP.in, bizNumEntry.getValue())
                        });
                baseDataNameMap.put(bizNum, baseDataCache);
            }
        }

        // 查询辅助资料
        Map<Long, DynamicObject> asstDataNameMap = new HashMap<>(asstDataIdSet.size());
        if (asstDataIdSet.size() > 0) {
            // All assistant-data records from every setup are loaded in one query, including their
            // group names for the message.
            DynamicObject[] asstData = BusinessDataServiceHelper.load("bos_assistantdata_detail",
                    "id, number,name,group.id,group.name",
                    new QFilter[]{
                            new QFilter("id", QCP.in, asstDataIdSet)
                    });
            asstDataNameMap = Arrays.stream(asstData)
                    .collect(Collectors.toMap(b -> b.getLong("id"), b -> b));
        }

        // 补充信息
        fillDepreSplitAssInfoMsg(bosEntityTypeMap, bosEntityNameMap, cardAssInfoMap, baseDataNameMap, asstDataNameMap);
    }

    /**
     * Reads the fin-card id from the row's Fa.id("fid") field and uses the row's "assetbook.id" as
     * the organisation key.
     */
    public String getDepresetUpMsg(DynamicObject realCard, DynamicObject dataRow) {
        Object fincardId = dataRow.get(Fa.id("fid"));
        Object orgId = dataRow.get("assetbook.id");
        long realcardId = realCard.getLong("id");
        return getDepresetUpMsg(orgId, realcardId, fincardId);
    }

    /**
     * Setup entries take priority; the schema is used alone only when the card has no setup, and
     * otherwise it only adds dimensions the setup does not cover.
     */
    public String getDepresetUpMsg(Object orgId, Object realcardId, Object fincardId) {
        DynamicObject extraCard = extraFinCardMap.get(fincardId);
        // Map keys are Long, so realcardId and orgId must arrive as Long (as the other overload
        // passes them); any other boxed type misses the lookup.
        Long masterId = realCardMasterMap.get(realcardId);
        // An unknown real card gives a null masterId, which turns into the text "null" in the key,
        // so no setup matches.
        String key = orgId + "." + depreuseId + "." + masterId;
        List<DepreSplitAssInfo> assInfoList = cardAssInfoMap.get(key);
        DepreSplitAssInfo schemaAssInfo = orgSchemaAssInfo.get(orgId);
        if (assInfoList == null && schemaAssInfo == null) {
            return "";
        }
        StringBuilder msgBuilder = null;
        if (assInfoList != null) {
            msgBuilder = appendSplitSetupMsg(bosEntityNameMap, asstGroupNameMap, extraCard, assInfoList, schemaAssInfo);
        } else {
            //折旧分摊方案
            msgBuilder = appendSplitSchemaMsg(bosEntityNameMap, asstGroupNameMap, extraCard, schemaAssInfo, orgDutyNameMap);
        }
        // Both builders end each segment with ';', so the last one is dropped: "a;b;" becomes
        // "a;b".
        String depresetupmsg = msgBuilder.substring(0, msgBuilder.length() - 1);
        if (depresetupmsg.length() > DISPLAY_MSG_LENGTH) {
            // Keeps 496 characters and adds "...", so a truncated message is 499 characters long.
            depresetupmsg = depresetupmsg.substring(0, DISPLAY_MSG_LENGTH - 4) + "...";
        }
        return depresetupmsg;
    }

    /**
     * Builds each setup entry's message as "percent% label-duty/" followed by '/'-separated
     * "entity-name" dimensions; a percent of 25 prints as "25.0000% ".
     */
    private void fillDepreSplitAssInfoMsg(Map<String, BasedataEntityType> bosEntityTypeMap,
                                          Map<String, String> bosEntityNameMap,
                                          Map<String, List<DepreSplitAssInfo>> cardAssInfoMap,
                                          Map<String, Map<Object, DynamicObject>> baseDataNameMap,
                                          Map<Long, DynamicObject> asstDataNameMap) {
        for (Map.Entry<String, List<DepreSplitAssInfo>> entry : cardAssInfoMap.entrySet()) {
            List<DepreSplitAssInfo> depreSplitAss = entry.getValue();
            for (DepreSplitAssInfo assInfo : depreSplitAss) {
                StringBuilder msgBuilder = new StringBuilder();
                msgBuilder.append(assInfo.getPercent().setScale(4, RoundingMode.HALF_UP)).append("% ");
                msgBuilder.append(orgDutyDisplayName).append("-").append(assInfo.getOrgDutyName()).append("/");
                // getDataIndex is the number of dimensions stored in the entry; isBaseDataByIndex
                // tells which of the two name sources to use for each one.
                for (int i = 0; i < assInfo.getDataIndex(); i++) {
                    if (i != 0) {
                        msgBuilder.append("/");
                    }
                    if (assInfo.isBaseDataByIndex(i)) {
                        String bizNum = assInfo.getBizNum().get(i);
                        Long dataId = assInfo.getBizDataId().get(i);
                        String entityName = bosEntityNameMap.get(bizNum);
                        BasedataEntityType basedataEntityType = bosEntityTypeMap.get(bizNum);
                        Map<Object, DynamicObject> dataMap = baseDataNameMap.get(bizNum);
                        DynamicObject baseData = null;
                        if (dataMap != null) {
                            baseData = dataMap.get(dataId);
                        }
                        msgBuilder.append(entityName).append("-");
                        if (baseData != null) {
                            msgBuilder.append(baseData.getString(basedataEntityType.getNameProperty()));
                        } else {
                            // A base-data record that was not found prints as "entity-null" rather
                            // than being left out.
                            msgBuilder.append("null");
                        }
                    } else {
                        String bizNum = assInfo.getBizNum().get(i);
                        Long dataId = assInfo.getBizDataId().get(i);
                        DynamicObject asstData = asstDataNameMap.get(dataId);
                        if (asstData != null) {
                            msgBuilder.append(asstData.getString("group.name")).append("-")
                                    .append(asstData.getString("name"));
                        } else {
                            // When the assistant record is missing, the group name comes from
                            // asstGroupNameMap, and it shows as "null" if the group was not found
                            // either.
                            String groupName = asstGroupNameMap.get(bizNum);
                            msgBuilder.append(groupName).append("-").append("null");
                        }
                    }
                }
                assInfo.setMsg(msgBuilder.toString());
            }
        }
    }

    //拼接折旧分摊方案侧显信息
    private StringBuilder appendSplitSchemaMsg(Map<String, String> bosEntityNameMap, Map<String, String> asstGroupNameMap, DynamicObject extraCard, DepreSplitAssInfo schemaAssInfo, Map<Long, String> orgDutyNameMap) {
        StringBuilder msgBuilder = new StringBuilder();
        // A schema gives the whole amount to one target, so the share is always printed as
        // 100.0000%.
        msgBuilder.append("100.0000% ");
        // 折旧分摊方案固定100%
        long useOrgId = extraCard.getLong("realcard.headusedept");
        // The duty segment is added only when the card's head-use department has a duty relation.
        if (orgDutyNameMap.containsKey(useOrgId)) {
            String orgDutyName = orgDutyNameMap.get(useOrgId);
            msgBuilder.append(orgDutyDisplayName).append("-").append(orgDutyName).append("/");
        }
        for (int i = 0; i < schemaAssInfo.getDataIndex(); i++) {
            if (i != 0) {
                msgBuilder.append("/");
            }
            List<String> schemaAssValueField = schemaAssInfo.getSchemaAssValueField();
            if (schemaAssInfo.isBaseDataByIndex(i)) {
                String bizNum = schemaAssInfo.getBizNum().get(i);
                String bizEntityName = bosEntityNameMap.get(bizNum);
                msgBuilder.append(bizEntityName).append("-");
                // StringBuilder.append(Object) prints a missing value as "null".
                Object assValue = extraCard.get(schemaAssValueField.get(i));
                msgBuilder.append(assValue);
            } else {
                String asstGroupId = schemaAssInfo.getBizNum().get(i);
                String asstGroupName = asstGroupNameMap.get(asstGroupId);
                msgBuilder.append(asstGroupName).append("-");
                Object assValue = extraCard.get(schemaAssValueField.get(i));
                msgBuilder.append(assValue);
            }
        }
        // Ends with ';' to match the trailing separator that getDepresetUpMsg removes.
        msgBuilder.append(";");
        return msgBuilder;
    }

    /**
     * 拼接折旧分摊配置卡片辅助资料信息
     */
    private StringBuilder appendSplitSetupMsg(Map<String, String> bosEntityNameMap, Map<String, String> asstGroupNameMap, DynamicObject extraCard, List<DepreSplitAssInfo> assInfoList, DepreSplitAssInfo schemaAssInfo) {
        StringBuilder msgBuilder = new StringBuilder();
        for (DepreSplitAssInfo assInfo : assInfoList) {
            Set<String> splitSetupHeadAss = assInfo.getHeadAssEntity();
            //分摊配置维度
            String setupMsg = assInfo.getMsg();
            // Without a schema, the prebuilt setup message is used unchanged.
            if (schemaAssInfo == null) {
                msgBuilder.append(setupMsg).append(";");
            } else {
                StringBuilder schemaMsgBuilder = new StringBuilder();
                for (int i = 0; i < schemaAssInfo.getDataIndex(); i++) {
                    // 不属于分摊配置承担辅助资料体系的维度才加上
                    if (!splitSetupHeadAss.contains(schemaAssInfo.getBizNum().get(i))) {
                        schemaMsgBuilder.append("/");
                        List<String> schemaAssValueField = schemaAssInfo.getSchemaAssValueField();
                        if (schemaAssInfo.isBaseDataByIndex(i)) {
                            String bizNum = schemaAssInfo.getBizNum().get(i);
                            String bizEntityName = bosEntityNameMap.get(bizNum);
                            schemaMsgBuilder.append(bizEntityName).append("-");
                            Object assValue = extraCard.get(schemaAssValueField.get(i));
                            schemaMsgBuilder.append(assValue);
                        } else {
                            String asstGroupId = schemaAssInfo.getBizNum().get(i);
                            String asstGroupName = asstGroupNameMap.get(asstGroupId);
                            schemaMsgBuilder.append(asstGroupName).append("-");
                            Object assValue = extraCard.get(schemaAssValueField.get(i));
                            // Unlike the base-data branch, a missing assistant value prints as an
                            // empty string rather than "null".
                            schemaMsgBuilder.append(assValue == null ? "" : assValue);
                        }
                    }
                }
                msgBuilder.append(setupMsg).append(schemaMsgBuilder).append(";");
            }

        }
        return msgBuilder;
    }

    /**
     * 查询组织的部门属性信息
     */
    private static Map<Long, String> getOrgDuty(Set<Long> orgIds) {
        // Sized to the org count with load factor 1 so it does not resize; if an organisation has
        // several matching duties, the last row read wins.
        Map<Long, String> map = new HashMap<>(orgIds.size(), 1f);
        String selectFields = "id,org.id orgId, orgduty.id dutyId, orgduty.name dutyName";
        QFilter groupFilter = new QFilter("orgduty.group", QCP.equals, 1);
        QFilter orgFilter = new QFilter("org", QCP.in, orgIds);
        QFilter[] filters = new QFilter[] {groupFilter,orgFilter};
        // try-with-resources closes the DataSet even if reading a row fails.
        try (DataSet ds = QueryServiceHelper.queryDataSet("faOrgDuty", "bos_org_dutyrelation", selectFields, filters, null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                map.put(row.getLong("orgId"), row.getString("dutyName"));
            }
        }
        return map;
    }

    private Map<DynamicObject, String> getOrgDepreSplitSchema(long orgId, long depreuse) {
        // The cache key includes org and depreuse, so repeated calls within the same thread reuse
        // the schema instead of querying again.
        return ThreadCache.get("getOrgDepreSplitSchema#" + orgId + "#" + depreuse,
                () -> DepreSplitDetailUtils.queryDepreSplitSchema(orgId, depreuse));
    }

    /**
     * Creates the id set on first use of an entity number and adds the id; duplicate ids collapse
     * inside the set.
     */
    private void putKeyMap(Map<String, Set<Long>> keyMap, String bizNum, Long dataId) {
        Set<Long> dataIdSet = keyMap.get(bizNum);
        if (dataIdSet == null) {
            dataIdSet = new HashSet<>(10);
        }
        dataIdSet.add(dataId);
        keyMap.put(bizNum, dataIdSet);

    }

    /**
     * Skips the load when the group name is already known, for example from the schema; a group
     * that is not found stays absent, so its messages show "null".
     */
    private void collectAsstGroupName(String groupId) {
        if (asstGroupNameMap.containsKey(groupId)) {
            return;
        }
        DynamicObject bosAssistantdatagroup = BusinessDataServiceHelper.loadSingleFromCache(Long.parseLong(groupId), "bos_assistantdatagroup");
        if (bosAssistantdatagroup != null) {
            asstGroupNameMap.put(groupId, bosAssistantdatagroup.getString("name"));
        }
    }



}
