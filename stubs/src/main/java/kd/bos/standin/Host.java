// Stand-in for the business platform: the host runner. Loads a data file into the store, runs the steps on the
// project's plug-ins and tasks as the platform would, and prints one JSON document of what came of them.
package kd.bos.standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public final class Host {

    private static final Pattern RELATIVE_DAY = Pattern.compile("today([+-]\\d+)?");

    private final OperateOption option = OperateOption.create();

    private final Map<String, Object> params = new LinkedHashMap<>();

    private final List<Map<String, Object>> results = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: kd.bos.standin.Host DATA.json STEP...");
            System.exit(2);
        }
        System.out.println(run(args));
    }

    /** Runs the data file and steps, and gives the JSON document the runner prints. */
    public static String run(String... args) throws Exception {
        Host host = new Host();
        load(read(args[0]));
        for (int i = 1; i < args.length; i++) {
            host.step(args[i]);
        }
        return host.report();
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    /** Empties the platform, then loads a data file's text into the store and the context. */
    @SuppressWarnings("unchecked")
    public static void load(String json) {
        Platform.reset();
        Map<String, Object> data = JSON.parseObject(json, LinkedHashMap.class, Feature.OrderedField);
        Map<String, Object> context = (Map<String, Object>) data.remove("context");
        if (context != null) {
            RequestContext.get().setUserId(String.valueOf(context.get("userId")));
            RequestContext.get().setOrgId(((Number) context.get("orgId")).longValue());
        }
        data.forEach((entity, rows) -> Platform.rows(entity).addAll((DynamicObjectCollection) value(entity, rows)));
    }

    /** A JSON value as the platform holds it: objects are references, arrays entries, whole numbers Long, dates Date. */
    @SuppressWarnings("unchecked")
    static Object value(String name, Object json) {
        if (json instanceof Map) {
            DynamicObject row = new DynamicObject(name);
            ((Map<String, Object>) json).forEach((k, v) -> row.set(k, value(k, v)));
            return row;
        }
        if (json instanceof List) {
            DynamicObjectCollection rows = new DynamicObjectCollection(name);
            ((List<Object>) json).forEach(v -> rows.add((DynamicObject) value(name, v)));
            return rows;
        }
        if (json instanceof Integer || json instanceof Long || json instanceof BigInteger) {
            return ((Number) json).longValue();
        }
        if (json instanceof Number) {
            return new BigDecimal(json.toString());
        }
        return json instanceof String ? scalar((String) json) : json;
    }

    /** A text as a value: dates (also "today", "today-N", "today+N") become Date, all else stays text. */
    static Object scalar(String text) {
        Matcher relative = RELATIVE_DAY.matcher(text);
        if (relative.matches()) {
            LocalDate day = LocalDate.now().plusDays(relative.group(1) == null ? 0 : Long.parseLong(relative.group(1)));
            return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            if (text.length() == pattern.length() && text.matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
                try {
                    return new SimpleDateFormat(pattern).parse(text);
                } catch (ParseException e) {
                    throw new IllegalArgumentException(text, e);
                }
            }
        }
        return text;
    }

    private void step(String step) throws Exception {
        String[] kind = step.split(":", 2);
        String arg = kind.length > 1 ? kind[1] : "";
        String[] pair = arg.split("=", 2);
        IFormView top = top();
        switch (kind[0]) {
            case "op":
                operate(arg.split(":", 3));
                break;
            case "var":
                option.setVariableValue(pair[0], pair[1]);
                break;
            case "param":
                params.put(pair[0], JSON.parse(pair[1], Feature.OrderedField));
                break;
            case "task":
                AbstractTask task = (AbstractTask) Class.forName(arg).newInstance();
                task.execute(RequestContext.get(), new LinkedHashMap<>(params));
                task.getFeedback();
                params.clear();
                break;
            case "form":
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId(arg);
                IFormView.open(parameter, top);
                break;
            case "cache":
                String cached = pair[1].startsWith("@") ? read(pair[1].substring(1)) : pair[1];
                if (top == null) {
                    Platform.CACHE.put(pair[0], cached);
                } else {
                    top.getPageCache().put(pair[0], cached);
                }
                break;
            case "set":
                top.getModel().setValue(pair[0], scalar(pair[1]));
                break;
            case "click":
                top.fire(p -> p.click(new EventObject(top.getControl(arg))));
                break;
            case "item":
                top.fire(p -> p.itemClick(new ItemClickEvent(top.getControl(arg), arg)));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    private static Object number(String text) {
        if (text.matches("-?\\d+")) {
            return Long.parseLong(text);
        }
        return text.matches("-?\\d+\\.\\d+") ? new BigDecimal(text) : scalar(text);
    }

    private void operate(String[] parts) throws IOException {
        Object[] data;
        if (parts[2].startsWith("@")) {
            Object rows = value(parts[0], JSON.parse(read(parts[2].substring(1)), Feature.OrderedField));
            data = rows instanceof DynamicObject ? new Object[] {rows} : ((DynamicObjectCollection) rows).toArray();
        } else {
            data = java.util.Arrays.stream(parts[2].split(",")).map(Host::number).toArray();
        }
        OperateOption operateOption = OperateOption.create();
        option.getVariables().forEach(operateOption::setVariableValue);
        option.getVariables().clear();
        OperationResult result = OperationServiceHelper.executeOperate(parts[1], parts[0], data, operateOption);
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("operation", parts[0] + ":" + parts[1]);
        shown.put("success", result.isSuccess());
        shown.put("successPkIds", result.getSuccessPkIds());
        List<Map<String, Object>> errors = new ArrayList<>();
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("pk", info.getPkValue());
            error.put("message", info.getMessage());
            errors.add(error);
        }
        shown.put("errors", errors);
        shown.put("message", result.getMessage());
        results.add(shown);
    }

    private static IFormView top() {
        for (int i = Platform.VIEWS.size() - 1; i >= 0; i--) {
            if (!Platform.VIEWS.get(i).isClosed()) {
                return Platform.VIEWS.get(i);
            }
        }
        return null;
    }

    private String report() {
        Map<String, Object> report = new LinkedHashMap<>();
        List<Object> views = new ArrayList<>();
        for (IFormView view : Platform.VIEWS) {
            Map<String, Object> shown = new LinkedHashMap<>();
            shown.put("formId", view.getFormShowParameter().getFormId());
            shown.put("values", view.getModel().getDataEntity());
            shown.put("hidden", view.getHidden());
            shown.put("notifications", view.getNotifications());
            shown.put("returnData", view.getReturnData());
            shown.put("customParams", view.getFormShowParameter().getCustomParams());
            shown.put("showType", view.getFormShowParameter().getOpenStyle().getShowType());
            shown.put("operations", view.getOperations());
            shown.put("closed", view.isClosed());
            views.add(shown);
        }
        report.put("views", views);
        report.put("results", results);
        report.put("tasks", Platform.TASKS);
        report.put("published", Platform.PUBLISHED);
        report.put("cache", Platform.CACHE);
        report.put("store", Platform.STORE);
        return JSON.toJSONString(plain(report), SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect);
    }

    /** Rows as maps and dates as text, for the report. */
    @SuppressWarnings("unchecked")
    static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return plain(((DynamicObject) value).getValues());
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<Object, Object>) value).forEach((k, v) -> map.put(String.valueOf(k), plain(v)));
            return map;
        }
        if (value instanceof Iterable) {
            List<Object> list = new ArrayList<>();
            ((Iterable<Object>) value).forEach(v -> list.add(plain(v)));
            return list;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value instanceof Enum ? value.toString() : value;
    }
}
