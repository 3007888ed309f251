/*
 * Figures of the lease amortised cost analysis for one period. Keys of the form
 * "<masterid>_split_<field>" name a figure of one contract.
 */
package kd.fi.fa.business.lease.rpt;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.fa.common.util.Fa;

/**
 * Static helpers with no state of their own. Each public method queries its data afresh on every
 * call. getFormCalData and getRangeData both read contracts and their payment plans through
 * loadContracts, so a field either one needs from a plan must be in that select list.
 */
public class FaAmortisedCostRptHelper {
    /**
     * Sits between a contract's master id and a figure name or a range text, e.g. "71_split_0-1".
     */
    private static final String SPLIT = "_split_";

    /**
     * Per contract master id as text, the figures of its use-right asset card in the period, in its
     * org's main book: startnetamount, monthdepre, endnetamount, addupyeardepre and accumdepre.
     */
    public static Map<String, Map<String, Object>> queryUseRightData(List<Long> orgIds, Set<Long> masterIds,
                                                                     Map<Long, DynamicObject> mainBookMap,
                                                                     DynamicObject period) {
        // The filters below compare period ids with <= and >, so they pick the right card version
        // only when period ids rise with time, as the ids 202406 and 202409 in the tests do.
        long periodId = period.getLong("id");
        // A card version holds its figures from its bizperiod up to, not including, its endperiod.
        QFilter[] filters = {
                new QFilter("org", QCP.in, orgIds),
                new QFilter("leasecontract", QCP.in, masterIds),
                new QFilter("bizperiod", "<=", periodId),
                new QFilter("endperiod", ">", periodId)
        };
        // Fa.comma joins the names into "org,depreuse,leasecontract,...", the select list the
        // query takes.
        String selectFields = Fa.comma("org", "depreuse", "leasecontract", "originalval", "monthdepre",
                "addupyeardepre", "accumdepre");
        // Keyed by the leasecontract value as text. If several cards of one contract pass the
        // filters, the one read last replaces the others.
        Map<String, Map<String, Object>> useRightMap = new HashMap<>();
        for (DynamicObject card : QueryServiceHelper.query("fa_card_fin", selectFields, filters)) {
            // A card whose org has no entry in mainBookMap, or whose depreuse differs from that
            // book's, is skipped, so only main-book figures reach the map.
            DynamicObject mainBook = mainBookMap.get(card.getLong("org"));
            if (mainBook == null || mainBook.getLong("depreuse") != card.getLong("depreuse")) {
                continue;
            }
            BigDecimal monthDepre = card.getBigDecimal("monthdepre");
            // End net amount is originalval less accumdepre; the start adds this period's
            // depreciation back. In the provider test, 107552.06 - 20166.03 = 87386.03, and
            // 87386.03 + 2240.67 = 89626.70.
            BigDecimal endNetAmount = card.getBigDecimal("originalval").subtract(card.getBigDecimal("accumdepre"));
            Map<String, Object> useRight = new HashMap<>();
            useRight.put("startnetamount", endNetAmount.add(monthDepre));
            useRight.put("monthdepre", monthDepre);
            useRight.put("endnetamount", endNetAmount);
            useRight.put("addupyeardepre", card.getBigDecimal("addupyeardepre"));
            useRight.put("accumdepre", card.getBigDecimal("accumdepre"));
            useRightMap.put(card.getString("leasecontract"), useRight);
        }
        return useRightMap;
    }

    /**
     * From each row's contract payment plan: startleaseliab (the initial lease liability less the
     * principal paid before the period), accumrent and accuminterest (paid by the period end) and,
     * when calcYear is TRUE, addupyearrent and addupyearinterest (paid in the period's year).
     */
    public static Map<String, Object> getFormCalData(List<Long> orgIds, DynamicObject period, List<Row> rows,
                                                     Boolean calcYear) {
        Date begin = period.getDate("begindate");
        Date end = period.getDate("enddate");
        // Keeps begindate's year and time of day but moves to the year's first day. Plans dated on
        // or after that instant count as paid in the period's year.
        Calendar yearStart = Calendar.getInstance();
        yearStart.setTime(begin);
        yearStart.set(Calendar.DAY_OF_YEAR, 1);
        // Contracts are loaded by id, but the output keys use each contract's masterid. A row's
        // contract that is outside orgIds produces no keys.
        Set<Long> leaseIds = rows.stream().map(r -> r.getLong("leasecontract")).collect(Collectors.toSet());
        Map<String, Object> formCalData = new HashMap<>();
        for (DynamicObject contract : loadContracts(orgIds, leaseIds)) {
            String prefix = contract.getString("masterid") + SPLIT;
            BigDecimal leaseLiab = contract.getBigDecimal("leaseliabori");
            BigDecimal accumRent = BigDecimal.ZERO;
            BigDecimal accumInterest = BigDecimal.ZERO;
            BigDecimal yearRent = BigDecimal.ZERO;
            BigDecimal yearInterest = BigDecimal.ZERO;
            for (DynamicObject plan : contract.getDynamicObjectCollection("payplanentry")) {
                Date payDate = plan.getDate("paydate");
                BigDecimal rent = plan.getBigDecimal("rent");
                BigDecimal interest = plan.getBigDecimal("interest");
                // Only plans dated strictly before begindate reduce the liability, and only by
                // their principal, rent minus interest. A plan dated on begindate itself still
                // counts as owed at the period start.
                if (payDate.before(begin)) {
                    leaseLiab = leaseLiab.subtract(rent.subtract(interest));
                }
                // Plans up to and including enddate are accumulated. The year figures take the
                // subset dated from the year's start on. In the test, contract 72 has 24000 rent
                // paid by the end of period 202409, of which 12000 falls in that year.
                if (!payDate.after(end)) {
                    accumRent = accumRent.add(rent);
                    accumInterest = accumInterest.add(interest);
                    if (!payDate.before(yearStart.getTime())) {
                        yearRent = yearRent.add(rent);
                        yearInterest = yearInterest.add(interest);
                    }
                }
            }
            formCalData.put(prefix + "startleaseliab", leaseLiab);
            formCalData.put(prefix + "accumrent", accumRent);
            formCalData.put(prefix + "accuminterest", accumInterest);
            // A null calcYear counts as false: the year keys are then left out, not set to zero.
            if (Boolean.TRUE.equals(calcYear)) {
                formCalData.put(prefix + "addupyearrent", yearRent);
                formCalData.put(prefix + "addupyearinterest", yearInterest);
            }
        }
        return formCalData;
    }

    /**
     * Per contract and range, the rent of its payment plan falling due in that range of years after
     * the period end: "1-3" takes the dates after one year and up to three, "3-" all after three.
     */
    public static Map<String, BigDecimal> getRangeData(List<Long> orgIds, Set<Long> leaseIds, DynamicObject period,
                                                       List<String> ranges) {
        Date end = period.getDate("enddate");
        Map<String, BigDecimal> rangeData = new HashMap<>();
        for (DynamicObject contract : loadContracts(orgIds, leaseIds)) {
            for (String range : ranges) {
                // The limit -1 keeps the trailing empty part, so "3-" splits into "3" and "".
                // Without it, years[1] would not exist for an open range.
                String[] years = range.split("-", -1);
                Date from = addYears(end, Integer.parseInt(years[0].trim()));
                // An empty upper part means no upper bound. For "3-", every date more than three
                // years after the period end counts.
                Date to = years[1].trim().isEmpty() ? null : addYears(end, Integer.parseInt(years[1].trim()));
                BigDecimal rent = BigDecimal.ZERO;
                for (DynamicObject plan : contract.getDynamicObjectCollection("payplanentry")) {
                    Date payDate = plan.getDate("paydate");
                    // The lower bound is exclusive and the upper inclusive. With period end E,
                    // "1-3" takes dates after E plus one year up to E plus three years. A date
                    // exactly one year after E falls in "0-1", not "1-3".
                    if (payDate.after(from) && (to == null || !payDate.after(to))) {
                        rent = rent.add(plan.getBigDecimal("rent"));
                    }
                }
                // The key uses the range text exactly as given, spaces included, though the bounds
                // were parsed from trimmed parts.
                rangeData.put(contract.getString("masterid") + SPLIT + range, rent);
            }
        }
        return rangeData;
    }

    /**
     * Loads full contracts with their payment plan entries, limited both to the given orgs and to
     * the given contract ids.
     */
    private static DynamicObject[] loadContracts(List<Long> orgIds, Collection<Long> leaseIds) {
        return BusinessDataServiceHelper.load("fa_lease_contract",
                "masterid, leaseliabori, payplanentry.paydate, payplanentry.rent, payplanentry.interest",
                new QFilter[] {new QFilter("org", QCP.in, orgIds), new QFilter("id", QCP.in, leaseIds)});
    }

    private static Date addYears(Date date, int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add keeps the date valid. Adding one year to a 29 February gives 28 February.
        calendar.add(Calendar.YEAR, years);
        return calendar.getTime();
    }
}
