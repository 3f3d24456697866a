/*
 * Runs scheduled automatic invoicing from application bills under a distributed lock. It collects
 * auto-issue settings whose repeat mode, day and time window match now, together with their use
 * orgs. It keeps only orgs whose enterprise holds an authorized issue-invoice permission and
 * starts one BillAutoIssueThread per org on a fixed pool. Each worker queries this month's open
 * bills for every setting visible to its org, groups and validates them, and passes the valid ones
 * to invoice issuing. The main thread waits on a latch that each worker counts down in a finally
 * block, and execute logs any error instead of rethrowing it.
 */
package kd.imc.sim.schedule.issue;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.imc.bdm.common.constant.BillStatusEnum;
import kd.imc.bdm.common.constant.PermissionEnum;
import kd.imc.bdm.common.dto.BillCheckProcessDto;
import kd.imc.bdm.common.helper.OrgHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.sim.common.constant.OpenApiInterfaceCodeEnum;
import kd.imc.sim.common.helper.BillValidaterHelper;
import kd.imc.sim.common.helper.ExecutorServiceHelper;
import kd.imc.sim.common.helper.OriginalBillHelper;
import kd.imc.sim.formplugin.issuing.helper.IssueInvoiceControlHelper;

import org.apache.commons.collections.CollectionUtils;

public class BillAutoIssueTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(BillAutoIssueTask.class);

    /**
     * The use org is aliased "useorg", which is the name getMonthDayRun reads it back by.
     */
    private static final String fields = "id, ctrlstrategy, useorg.id as useorg";

    /**
     * Used both when collecting matching settings and again in each worker, so a worker only acts
     * on settings that are still enabled with status C.
     */
    private static final QFilter baseQFilter = new QFilter("enable", "=", "1").and("status", "=", "C");

    /**
     * Each mode is queried once per run, and all of them add to the same id and org sets.
     */
    private static final String[] repeatModeStr = new String[] {"month", "week", "day"};

    /**
     * In filterNoAuthOrg, an enterprise counts as authorized only if it has a permission row with
     * authstate 1 for the issue-invoice service group.
     */
    private static final QFilter authedFilter = new QFilter("authstate", "=", "1").and("servergroup", "=", PermissionEnum.ISSUE_INVOICE_SERVICE.getPermissionNo());

    /**
     * Base criteria for candidate bills; each worker adds the org, the current-month date range
     * and the setting's own filter to them.
     */
    private static final QFilter billCommonFilter = new QFilter("confirmstate", "=","0").and("validstate", "=","0")
            .and("billproperties", "=","1").and("billstatus", "in", BillStatusEnum.notApproval)
            .and("closestatus", "!=", "1");



    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("BillAutoIssueTaskStart");
        }
        // The lock is keyed on the class name, so a run that finds it held logs and returns at
        // once without waiting; try-with-resources releases it afterwards.
        try(DLock lock = DLock.create(BillAutoIssueTask.class.getName())){
            if(!lock.tryLock()){
                LOGGER.info("未获取到锁，正在执行自动开票");
                return;
            }
            // Seconds since midnight, compared inclusively with issuetimestart and issuetimeend;
            // for example 09:30 gives 9*3600+30*60 = 34200.
            int localTime = LocalTime.now().toSecondOfDay();
            Set<Object> ids = new HashSet<>(16);
            Set<Object> orgIdSet = new HashSet<>(16);
            boolean allPrivate = true;
            for (String repeatMode : repeatModeStr) {
                // The call comes before the && so every mode is still queried after allPrivate
                // turns false. A mode with no matching settings returns true and leaves the flag
                // unchanged.
                allPrivate =  getMonthDayRun(localTime, ids, orgIdSet, repeatMode) && allPrivate;
            }
            if(CollectionUtils.isEmpty(ids)){
                LOGGER.info("没有满足条件的自动开票设置");
                return;
            }
            // If any matched setting has a strategy other than "7", the collected use orgs are
            // replaced by every bdm_org whose epinfo is not 0. The base-data filter in each worker
            // then decides which settings apply to each org.
            if(!allPrivate) {
                DynamicObjectCollection orgList = QueryServiceHelper.query("bdm_org", "id", new QFilter("epinfo", "!=", 0).toArray());
                orgIdSet = orgList.stream().map(org -> org.get("id")).collect(Collectors.toSet());
            }
            Set<Object> filterOrgSet = filterNoAuthOrg(orgIdSet);
            ExecutorService executorService = ExecutorServiceHelper.newFixedExcecutorService();
            // The latch count equals the number of workers, so await returns only after each one
            // has counted down; with no authorized orgs the count is 0 and await returns
            // immediately.
            CountDownLatch countdownlatch = new CountDownLatch(filterOrgSet.size());
            // Captured here and copied into each worker, because pool threads do not carry this
            // thread's context.
            RequestContext context = RequestContext.get();
            // Every worker gets the same ids set and only reads it.
            for(Object orgId: filterOrgSet){
                // 每个线程结束时自行计数
                executorService.execute(new BillAutoIssueThread(orgId, ids, context, countdownlatch));
            }
            try {
                // 等待执行完成
                countdownlatch.await();
                executorService.shutdown();
            } catch (Exception e) {
                // A failed wait is wrapped and rethrown, then logged by the outer catch below.
                throw new KDBizException(e.toString());
            }
            
        }catch (Exception e){
            LOGGER.error("BillAutoIssueTask error ", e);
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("开票申请单自动开票定时任务结束");
        }
    }

    /**
     * Works in chunks of up to 1000 org ids: it groups each chunk's orgs by epinfo and asks
     * bdm_invoice_permission which of those epinfos are authorized. It returns the ids of all orgs
     * under an authorized epinfo, and orgs under any other epinfo are dropped.
     */
    private Set<Object> filterNoAuthOrg(Set<Object> orgIdSet){
        Set<Object> filterOrgIdSet = new HashSet<>(orgIdSet.size());
        List<Set<Object>> orgIdSetList = skipList(orgIdSet, 1000);
        for(Set<Object> orgIds: orgIdSetList){
            DynamicObjectCollection orgs = QueryServiceHelper.query("bdm_org", "id, epinfo.id as epinfo",
                    new QFilter("id", "in", orgIds).toArray());
            if(CollectionUtils.isEmpty(orgs)){
                continue;
            }
            // Grouping by epinfo lets the authorized epinfos found below be mapped back to all of
            // their orgs.
            Map<Object, List<DynamicObject>> epInfo2OrgMap = orgs.stream().collect(Collectors.groupingBy(k-> k.get("epinfo")));
            DynamicObjectCollection epInfoList = QueryServiceHelper.query("bdm_invoice_permission", "epinfo.id as epinfo",
                    new QFilter("epinfo", "in", epInfo2OrgMap.keySet()).and(authedFilter).toArray());
            if(CollectionUtils.isEmpty(epInfoList)){
                continue;
            }
            Set<Object> epInfoSet = epInfoList.stream().map(epInfo -> epInfo.get("epinfo")).collect(Collectors.toSet());
            for(Object epInfo: epInfoSet){
                List<DynamicObject> orgList = epInfo2OrgMap.get(epInfo);
                if(CollectionUtils.isNotEmpty(orgList)) {
                    filterOrgIdSet.addAll(orgList.stream().map(org -> org.get("id")).collect(Collectors.toSet()));
                }
            }
        }
        return filterOrgIdSet;
    }

    /**
     * Splits the set into chunks of at most size elements. For example, 2500 ids with size 1000
     * give group = (2500+999)/1000 = 3 chunks of 1000, 1000 and 500. Each chunk re-streams the
     * same unmodified HashSet and skips i*size elements, which relies on its iteration order being
     * the same on every stream. A set no larger than size is returned as the only element.
     */
    private <T> List<Set<T>> skipList(Set<T> skipSet, int size){
        List<Set<T>> setList = new ArrayList<>(16);
        if(skipSet.size() > size){

            int group = (skipSet.size() + size -1)/ size;
            setList = Stream.iterate(0, i -> i + 1).limit(group)
                    .map(i -> skipSet.stream().skip(i * size).limit(size).collect(Collectors.toSet()))
                    .collect(Collectors.toList());
        }else {
            setList.add(skipSet);
        }
        return setList;
    }

    /**
     * 按重复方式查询当前时间可执行的自动开票设置，收集设置id与使用组织
     * @param localTime 当天已过秒数
     * @return 查到的设置是否全部为私有控制策略
     */
    private boolean getMonthDayRun(int localTime, Set<Object> ids, Set<Object> orgIdSet, String repeatMode){
        LocalDate today = LocalDate.now();
        QFilter qFilter = new QFilter("repeatmode", "=", repeatMode).and("issuetimestart", "<=", localTime)
                .and("issuetimeend", ">=", localTime);
        QFilter dayOrWeekFilter;
        //按月和按周，看日期，其他则不用看
        if("month".equals(repeatMode)){
            // Month mode matches against today's day number, for example 15.
            dayOrWeekFilter = getDayOrWeekFilter(today.getDayOfMonth());
            if(today.equals(today.with(TemporalAdjusters.lastDayOfMonth()))){
                // On the last day of the month, settings whose day list contains 999 also match,
                // so the 30th of April or the 28th of a non-leap February both pick them up.
                dayOrWeekFilter.or("day", "like", "%999%");
            }
        } else if("week".equals(repeatMode)){
            // ISO day-of-week number, Monday = 1 through Sunday = 7.
            dayOrWeekFilter = getDayOrWeekFilter(today.getDayOfWeek().getValue());
        }else {
            // Day mode ignores the day field; this filter always holds and keeps the query's
            // filter array uniform.
            dayOrWeekFilter = new QFilter("1", "=", 1);
        }
        DynamicObjectCollection autoIssueList = QueryServiceHelper.query("bdm_auto_issue", fields,
                new QFilter[]{baseQFilter, qFilter, dayOrWeekFilter});

        if(CollectionUtils.isEmpty(autoIssueList)){
            return true;
        }
        ids.addAll(autoIssueList.stream().map(autoIssue -> autoIssue.get("id")).collect(Collectors.toList()));
        orgIdSet.addAll(autoIssueList.stream().map(autoIssue -> autoIssue.get("useorg")).collect(Collectors.toSet()));
        // True only if every setting found for this mode has ctrlstrategy "7".
        return autoIssueList.stream().allMatch(autoIssue -> "7".equals(autoIssue.getString("ctrlstrategy")));
    }

    /**
     * Matches a comma-separated day list in which the day appears as the whole value, the first
     * item, a middle item or the last item. Because every pattern is bounded by commas, day 5
     * matches "5", "5,12", "1,5,9" and "3,5", but not "15,25".
     */
    private QFilter getDayOrWeekFilter(int dayOfMonth){
        return new QFilter("day", "=", String.valueOf(dayOfMonth)).or("day", "like",  dayOfMonth + ",%")
                .or("day", "like", "%," + dayOfMonth+",%" ).or("day", "like", "%," + dayOfMonth);

    }

    /**
     * Runs every current setting for one org, and always counts down the shared latch when it
     * ends.
     */
    static class BillAutoIssueThread implements Runnable{

        private Object orgId;

        private Set<Object> autoIssueIds;

        private RequestContext context;

        private CountDownLatch countdownlatch;

        public BillAutoIssueThread(Object orgId, Set<Object> autoIssueIds, RequestContext context, CountDownLatch countdownlatch) {
            this.orgId = orgId;
            this.autoIssueIds = autoIssueIds;
            this.context = context;
            this.countdownlatch = countdownlatch;
        }

        @Override
        public void run() {
            try {
                // Must come first so that every query below runs with the scheduling request's
                // context on this pool thread.
                RequestContext.copyAndSet(context);
                LOGGER.info(String.format("traceid[%s]", context.getTraceId()));
                QFilter idFilter = OrgHelper.getIdFilter(autoIssueIds);
                // Narrows the collected settings to those that the base-data service makes
                // available to this org.
                QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("bdm_auto_issue", DynamicObjectUtil.getDynamicObjectLongValue(orgId));
                // Settings run in ascending priority and then by descending ctrlstrategy, and each
                // one issues its bills before the next setting is queried.
                DynamicObjectCollection autoIssueList = QueryServiceHelper.query("bdm_auto_issue","id, filter_tag, mergeflag, pushtype, name, number",
                        new QFilter[]{idFilter, baseDataFilter, baseQFilter}, "priority asc, ctrlstrategy desc");
                if (CollectionUtils.isEmpty(autoIssueList)) {
                    LOGGER.info("没有满足条件的自动开票设置");
                    return;
                }
                // One timestamp for all settings of this run; bills are taken from the first day
                // of the current month up to this moment.
                Date today = new Date();
                for (DynamicObject autoIssue : autoIssueList) {
                    String filterStr = autoIssue.getString("filter_tag");
                    QFilter qFilter = new QFilter("orgid", "=", orgId)
                            .and("createdate", ">=", DateUtils.getFirstDateOfMonth(today))
                            .and("createdate", "<=", today)
                            .and(billCommonFilter);

                    // filter_tag holds a serialized FilterCondition for sim_original_bill; it is
                    // built into a QFilter and ANDed in, and a blank value means only the base
                    // criteria apply.
                    if (StringUtils.isNotBlank(filterStr)) {
                        FilterCondition filterCondition = SerializationUtils.fromJsonString(filterStr, FilterCondition.class);
                        FilterBuilder builder = new FilterBuilder(EntityMetadataCache.getDataEntityType("sim_original_bill"), filterCondition);
                        builder.buildFilter();
                        qFilter.and(builder.getQFilter());
                    }
                    LOGGER.info(String.format("查询需要自动开票的开票申请单数据，自动开票设置名称编码[%s]，组织[%s]，查询条件[%s]", autoIssue.getString("number") + autoIssue.getString("name"), orgId, qFilter.toString()));
                    DynamicObjectCollection bills = QueryServiceHelper.query("sim_original_bill", "id", qFilter.toArray());
                    if (CollectionUtils.isEmpty(bills)) {
                        LOGGER.info(String.format("没有满足条件的开票申请单数据，组织[%s]，查询条件[%s]", orgId, qFilter.toString()));
                        continue;
                    }
                    issuePush(bills, autoIssue);
                }
            } finally {
                // In finally so the latch still reaches zero when a worker returns early or
                // throws; otherwise execute would wait forever.
                countdownlatch.countDown();
            }
        }

        /**
         * mergeflag "2" merges bills, "3" merges details, "4" does both, and any other value does
         * neither; pushtype "1" sets autoInvoice to 1. Bills are grouped by getGroupKey in
         * first-seen order, validated one by one and issued group by group. A failure in one group
         * is logged and the next group still runs.
         */
        private void issuePush(DynamicObjectCollection bills, DynamicObject autoIssue) {
            DynamicObject[] oriBills = OriginalBillHelper.queryOriginalbillsByIds(bills.stream().map(bill -> bill.get("id")).toArray());
            boolean mergeBill = "2".equals(autoIssue.getString("mergeflag")) || "4".equals(autoIssue.getString("mergeflag"));
            boolean mergeBillDetail = "3".equals(autoIssue.getString("mergeflag")) || "4".equals(autoIssue.getString("mergeflag"));
            int autoInvoice = "1".equals(autoIssue.getString("pushtype")) ? 1 : 0;
            // A single process object is shared by all validations in this call.
            BillCheckProcessDto process = new BillCheckProcessDto(Boolean.TRUE);
            Map<String, List<DynamicObject>> groupBillMap = Arrays.stream(oriBills).collect(Collectors.groupingBy(bill -> getGroupKey(bill, mergeBill), LinkedHashMap::new, Collectors.toList()));
            Collection<List<DynamicObject>> billArrList = groupBillMap.values();
            for (List<DynamicObject> billArr : billArrList) {
                try {
                    List<DynamicObject> verificationBills = new ArrayList<>(billArr.size());
                    LOGGER.info(String.format("开始校验自动开票，单据合并[%s]，明细合并[%s]，自动开票[%s]，单据编号[%s]", mergeBill, mergeBillDetail, autoInvoice, billArr.stream().map(bill -> bill.getString("billno")).collect(Collectors.joining(","))));
                    //校验
                    for (DynamicObject bill : billArr) {
                        ApiResult apiResult = BillValidaterHelper.validBillInvoice(bill, false, process);
                        if(!apiResult.getSuccess()) {
                            LOGGER.info(String.format("单据编号[%s]校验不通过的单据，校验信息[%s]", bill.getString("billno"), apiResult.getMessage()));
                            // Only this bill is left out; the other valid bills in the group are
                            // still issued.
                            continue;
                        }
                        verificationBills.add(bill);
                    }
                    if (CollectionUtils.isEmpty(verificationBills)) {
                        LOGGER.info("校验通过的单据为空");
                        continue;
                    }
                    LOGGER.info(String.format("开始自动开票，单据合并[%s]，明细合并[%s]，自动开票[%s]，校验通过的单据编号[%s]", mergeBill, mergeBillDetail, autoInvoice, verificationBills.stream().map(bill -> bill.getString("billno")).collect(Collectors.joining(","))));
                    // Taking jqbh and terminalno from the first bill is sound because both are
                    // part of the group key, so every bill in the group shares them.
                    IssueInvoiceControlHelper.issueInvoice(verificationBills.toArray(new DynamicObject[0]), billArr.get(0).getString("jqbh"), billArr.get(0).getString("terminalno"), OpenApiInterfaceCodeEnum.BILL_PUSH.getCode(), autoInvoice, mergeBill, mergeBillDetail);
                } catch (Exception e) {
                    LOGGER.error("BillAutoIssueTask issue error ", e);
                }
            }
        }

        /**
         * Bills always split by jqbh, terminalno, specialtype, systemsource and billsourcetype.
         * The values "00", "Kingdee_Excel" and "A" are mapped to "", so those bills group with
         * bills that hold an empty value. When merging bills, buyer, invoice-type, tax and control
         * fields are added, so only bills that can share one invoice get the same key.
         */
        private String getGroupKey(DynamicObject bill, boolean mergeBill) {
            List<String> list = new ArrayList<>(50);
            list.add(bill.getString("jqbh"));
            list.add(bill.getString("terminalno"));
            list.add("00".equals(bill.getString("specialtype")) ? "" : bill.getString("specialtype"));
            list.add("Kingdee_Excel".equals(bill.getString("systemsource")) ? "" : bill.getString("systemsource"));
            list.add("A".equals(bill.getString("billsourcetype")) ? "" : bill.getString("billsourcetype"));
            if (mergeBill) {
                list.add(String.valueOf(DynamicObjectUtil.getDynamicObjectLongValue(bill.get("mergerule"))));
                list.add(bill.getString("buyername"));
                list.add(bill.getString("buyertaxno"));
                list.add(bill.getString("invoicetype"));
                list.add(bill.getString("taxationstyle"));
                list.add(bill.getString("hsbz"));
                list.add(bill.getString("buyerproperty"));
                list.add(bill.getString("bizcontroltype"));
            }
            // The multi-character separator keeps adjacent values from running together into the
            // same key.
            return String.join("●◆■", list);

        }
    }

}
