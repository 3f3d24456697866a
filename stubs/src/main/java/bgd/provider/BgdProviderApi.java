// Stand-in for the outside customs-declaration data provider's server (source XU_NUO): it answers a declaration
// query from the declarations the host's data gives it (rows of bgd_provider_declaration), filtered by the query.
package bgd.provider;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Platform;

public class BgdProviderApi {

    /**
     * Answers a query {orgnumber, startdate, enddate (yyyy-MM-dd), completestatus, entryid (both optional)} with
     * {code "0", data [declarations]}, or {code "1", message} when the range is wrong.
     */
    public static String query(String request) {
        JSONObject query = JSON.parseObject(request);
        JSONObject answer = new JSONObject();
        String start = query.getString("startdate");
        String end = query.getString("enddate");
        if (start.compareTo(end) > 0) {
            answer.put("code", "1");
            answer.put("message", "申报开始日期不能晚于结束日期");
            return answer.toJSONString();
        }
        JSONArray data = new JSONArray();
        for (DynamicObject row : Platform.rows("bgd_provider_declaration")) {
            String day = new SimpleDateFormat("yyyy-MM-dd").format(row.getDate("declaredate"));
            if (query.getString("orgnumber").equals(row.getString("orgnumber")) && day.compareTo(start) >= 0
                    && day.compareTo(end) <= 0 && matches(query.getString("completestatus"), row.getString("completestatus"))
                    && matches(query.getString("entryid"), row.getString("entryid"))) {
                JSONObject bgd = new JSONObject();
                row.getValues().forEach((k, v) -> bgd.put(k, v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format(v) : v));
                data.add(bgd);
            }
        }
        answer.put("code", "0");
        answer.put("data", data);
        return answer.toJSONString();
    }

    private static boolean matches(String asked, String value) {
        return asked == null || asked.isEmpty() || asked.equals(value);
    }
}
