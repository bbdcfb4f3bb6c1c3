/*
 * Turns a JSONObject of extra data into a flat list of detail items (titles and name-value rows)
 * by following templates stored as Android string-array resources. The constructor loads
 * template_keys (top-level JSON keys) and template_names (their titles). For the key at 0-based
 * position p, template_sub_key_(p+1) gives the JSON fields to read and template_sub_name_(p+1)
 * gives the labels to show. generateDetailItem walks the keys in resource order and adds a title
 * for each key present in the data. It then picks a layout from the key's 1-based position via
 * templateNumber and emits rows through generateNameValue.
 */
package com.renbetro.client.customer.util;

import android.app.Activity;

import com.renbetro.client.customer.R;
import com.renbetro.client.customer.domain.DetailItemBase;
import com.renbetro.client.customer.domain.DetailItemNameValue;
import com.renbetro.client.customer.domain.DetailItemTitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据模板资源解析附加数据，生成详情条目
 */
public class ExtraDataUtil {

    /**
     * Source of every resource lookup; the instance keeps this activity for its whole life.
     */
    private Activity mActivity;
    /**
     * Never assigned inside this class, so it stays null.
     */
    private static ExtraDataUtil extraDataUtil;

    /**
     * Because the cached field stays null, each call constructs a fresh instance bound to the
     * given activity, re-reading the template arrays and rebuilding the key-to-name map.
     */
    public static ExtraDataUtil getInstance(Activity activity) {
        return extraDataUtil == null ? new ExtraDataUtil(activity) : extraDataUtil;
    }

    /**
     * Field initializers run before this body, so mTemplateKeyNameMap and the sub-array id tables
     * already exist even though they are declared below. Names are paired to keys by position:
     * template_names must be at least as long as template_keys, or indexing throws
     * ArrayIndexOutOfBoundsException. A repeated key keeps the name of its last occurrence, while
     * LinkedHashMap keeps the position where the key was first inserted.
     */
    private ExtraDataUtil(Activity activity) {
        mActivity = activity;
        mTemplateKeys = mActivity.getResources().getStringArray(R.array.template_keys);
        mTemplateNames = mActivity.getResources().getStringArray(R.array.template_names);
        for (int i = 0; i < mTemplateKeys.length; i++) {
            mTemplateKeyNameMap.put(mTemplateKeys[i], mTemplateNames[i]);
        }
    }

    /**
     * Parallel arrays: mTemplateKeys[i] is a top-level JSON key and mTemplateNames[i] is the title
     * shown for it; generateDetailItem indexes both with the same position.
     */
    private String[] mTemplateKeys;
    private String[] mTemplateNames;
    private Map<String, String> mTemplateKeyNameMap = new LinkedHashMap<>();

    /**
     * Resource ids of the label arrays, one per template position: entry i belongs to
     * mTemplateKeys[i]. A key present in the data at position 16 or beyond makes the lookup in
     * generateDetailItem throw ArrayIndexOutOfBoundsException, which its JSONException catch does
     * not handle.
     */
    private int[] mTemplateSubNames = new int[]{R.array.template_sub_name_1, R.array.template_sub_name_2,
            R.array.template_sub_name_3, R.array.template_sub_name_4,
            R.array.template_sub_name_5, R.array.template_sub_name_6,
            R.array.template_sub_name_7, R.array.template_sub_name_8,
            R.array.template_sub_name_9, R.array.template_sub_name_10,
            R.array.template_sub_name_11, R.array.template_sub_name_12,
            R.array.template_sub_name_13, R.array.template_sub_name_14,
            R.array.template_sub_name_15, R.array.template_sub_name_16};

    /**
     * Resource ids of the JSON field-name arrays, aligned with mTemplateSubNames by index. Within
     * one template, labels and fields are paired by the fixed indices each switch case uses, which
     * is not always one to one.
     */
    private int[] mTemplateSubKeys = new int[]{R.array.template_sub_key_1, R.array.template_sub_key_2,
            R.array.template_sub_key_3, R.array.template_sub_key_4,
            R.array.template_sub_key_5, R.array.template_sub_key_6,
            R.array.template_sub_key_7, R.array.template_sub_key_8,
            R.array.template_sub_key_9, R.array.template_sub_key_10,
            R.array.template_sub_key_11, R.array.template_sub_key_12,
            R.array.template_sub_key_13, R.array.template_sub_key_14,
            R.array.template_sub_key_15, R.array.template_sub_key_16};


    /**
     * Wraps one label/value pair in a single-entry HashMap and returns it as a NAME_VALUE item; it
     * is static, so it needs no instance or resources.
     */
    public static DetailItemBase generateNameValue(String name, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(name, value);
        DetailItemBase itemBase = new DetailItemNameValue(DetailItemBase.Type.NAME_VALUE, map);
        return itemBase;
    }


    //返回key在template_keys中的序号(从1开始)，不存在则返回-1
    private int templateNumber(String str) {
        // Reads the array from resources again instead of using mTemplateKeys. indexOf finds the
        // first match, so with duplicate keys a later position reports the earlier number: the
        // same key at positions 0 and 4 gives 1 at both, and position 4 then uses the case 1
        // layout with the sub-arrays of template 5.
        String[] allStr = mActivity.getResources().getStringArray(R.array.template_keys);
        List<String> strings = Arrays.asList(allStr);
        return strings.contains(str) ? (strings.indexOf(str) + 1) : -1;
    }


    /**
     * Returns null when extraData is null or has no keys, and otherwise a list that may be empty.
     * Rows follow the order of template_keys, not the JSON key order, and JSON keys absent from
     * the template are ignored.
     */
    public List<DetailItemBase> generateDetailItem(JSONObject extraData) {
        List<DetailItemBase> result = null;
        if (extraData != null && extraData.length() > 0) {
            result = new ArrayList<>();
            List<String> list = new ArrayList<>();
            // Copies the key names into a list so each template key can be tested with contains.
            for (Iterator iterator = extraData.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                list.add(key);
            }

            // location is the 0-based template position; it indexes mTemplateKeys, mTemplateNames
            // and both sub-array tables together.
            for (int location = 0; location < mTemplateKeys.length; location++) {
                boolean hasKey = list.contains(mTemplateKeys[location]);
                // The try sits inside the loop, so a JSONException from a missing field or wrong
                // type abandons only the current template. Rows already added for it, including
                // its title, stay in the list, and the loop goes on with the next key.
                try {
                    if (hasKey) {
                        // The title is added before any field is read, so a template whose parsing
                        // fails still shows its title.
                        DetailItemTitle detailItemTitle = new DetailItemTitle(DetailItemBase.Type.TITLE, mTemplateNames[location]);
                        result.add(detailItemTitle);
                        // Sub-arrays are read only for keys present in the data. Each case assumes
                        // they are long enough for the indices it uses; otherwise
                        // ArrayIndexOutOfBoundsException escapes the catch below.
                        String[] subKey = mActivity.getResources().getStringArray(mTemplateSubKeys[location]);
                        String[] subName = mActivity.getResources().getStringArray(mTemplateSubNames[location]);
                        JSONObject jsonObject = null;
                        JSONArray jsonArray = null;

                        // 各case对应模板key在template_keys中的序号
                        switch (templateNumber(mTemplateKeys[location])) {
                            // One row per field: label i pairs with field i, so
                            // template_sub_name_1 must be at least as long as template_sub_key_1.
                            case 1: {
                                jsonObject = extraData.getJSONObject(mTemplateKeys[location]);
                                for (int i = 0; i < subKey.length; i++) {
                                    result.add(generateNameValue(subName[i], jsonObject.getString(subKey[i])));
                                }
                            }
                            break;

                            // Loops over the label count but maps labels to fields by fixed index.
                            // Label 1 joins fields 1 and 2 with ":", label 2 joins fields 3 and 4,
                            // label 3 reads field 7, and fields 5 and 6 are never read. For
                            // example, fields "08" and "30" give "08:30". Labels past index 3 add
                            // nothing.
                            case 2: {
                                jsonObject = extraData.getJSONObject(mTemplateKeys[location]);
                                for (int i = 0; i < subName.length; i++) {
                                    switch (i) {
                                        case 0:
                                            result.add(generateNameValue(subName[0], jsonObject.getString(subKey[0])));
                                            break;
                                        case 1:
                                            result.add(generateNameValue(subName[1], jsonObject.getString(subKey[1]) + ":" + jsonObject.getString(subKey[2])));
                                            break;
                                        case 2:
                                            result.add(generateNameValue(subName[2], jsonObject.getString(subKey[3]) + ":" + jsonObject.getString(subKey[4])));
                                            break;
                                        case 3:
                                            // With no break here, control falls into default,
                                            // which only breaks, so the outcome is the same.
                                            result.add(generateNameValue(subName[3], jsonObject.getString(subKey[7])));
                                        default:
                                            break;
                                    }
                                }
                            }
                            break;

                            // Only the first field is shown, whatever the lengths of the
                            // sub-arrays; case 6 below does the same.
                            case 3: {
                                jsonObject = extraData.getJSONObject(mTemplateKeys[location]);
                                result.add(generateNameValue(subName[0], jsonObject.getString(subKey[0])));
                            }
                            break;

                            // Joins two fields with ":" into one row, e.g. "a" and "b" give "a:b".
                            case 4: {
                                jsonObject = extraData.getJSONObject(mTemplateKeys[location]);
                                result.add(generateNameValue(subName[0], jsonObject.getString(subKey[0]) + ":" + jsonObject.getString(subKey[1])));
                            }
                            break;

                            case 5: {
                                jsonObject = extraData.getJSONObject(mTemplateKeys[location]);
                                result.add(generateNameValue(subName[0], jsonObject.getString(subKey[0])));
                                result.add(generateNameValue(subName[1], jsonObject.getString(subKey[1])));
                                result.add(generateNameValue(subName[2], jsonObject.getString(subKey[2])));
                            }
                            break;

                            case 6: {
                                jsonObject = extraData.getJSONObject(mTemplateKeys[location]);
                                result.add(generateNameValue(subName[0], jsonObject.getString(subKey[0])));
                            }
                            break;

                            case 7: {
                                jsonObject = extraData.getJSONObject(mTemplateKeys[location]);
                                result.add(generateNameValue(subName[0], jsonObject.getString(subKey[0])));
                                result.add(generateNameValue(subName[1], jsonObject.getString(subKey[1])));
                            }
                            break;

                            // The third row joins fields 2, 3 and 4 with "-", e.g. "12", "3" and
                            // "7" give "12-3-7".
                            case 8: {
                                jsonObject = extraData.getJSONObject(mTemplateKeys[location]);
                                result.add(generateNameValue(subName[0], jsonObject.getString(subKey[0])));
                                result.add(generateNameValue(subName[1], jsonObject.getString(subKey[1])));
                                result.add(generateNameValue(subName[2], jsonObject.getString(subKey[2]) + "-" + jsonObject.getString(subKey[3]) + "-" + jsonObject.getString(subKey[4])));
                            }
                            break;

                            // Field 2 is not shown as text: only the value "2" adds a row, which
                            // shows the passport string. Any other value adds no row, so label 2
                            // is skipped and the next row comes from field 3.
                            case 9: {
                                jsonObject = extraData.getJSONObject(mTemplateKeys[location]);
                                result.add(generateNameValue(subName[0], jsonObject.getString(subKey[0])));
                                result.add(generateNameValue(subName[1], jsonObject.getString(subKey[1])));
                                //  用特殊数据代替
                                if ("2".equals(jsonObject.getString(subKey[2]))) {
                                    result.add(generateNameValue(subName[2], mActivity.getResources().getString(R.string.passport)));
                                }
                                result.add(generateNameValue(subName[3], jsonObject.getString(subKey[3])));
                            }
                            break;

                            // Same as case 9, plus a fifth row joining fields 4, 5 and 6 with "-".
                            // Field 5 is read with get, and string concatenation turns it into
                            // text, e.g. the number 12 becomes "12".
                            case 10: {
                                jsonObject = extraData.getJSONObject(mTemplateKeys[location]);
                                result.add(generateNameValue(subName[0], jsonObject.getString(subKey[0])));
                                result.add(generateNameValue(subName[1], jsonObject.getString(subKey[1])));
                                //  用特殊数据代替
                                if ("2".equals(jsonObject.getString(subKey[2]))) {
                                    result.add(generateNameValue(subName[2], mActivity.getResources().getString(R.string.passport)));
                                }
                                result.add(generateNameValue(subName[3], jsonObject.getString(subKey[3])));
                                result.add(generateNameValue(subName[4], jsonObject.getString(subKey[4]) + "-" + jsonObject.get(subKey[5]) + "-" + jsonObject.getString(subKey[6])));
                            }
                            break;

                            // The value is a JSON array, and each element gets its own title made
                            // from the passenger string plus its 1-based number, so the first
                            // element's title ends in "1". An empty array leaves just the template
                            // title.
                            case 11: {
                                jsonArray = extraData.getJSONArray(mTemplateKeys[location]);
                                DetailItemTitle detailItemPassenger;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    detailItemPassenger = new DetailItemTitle(DetailItemBase.Type.TITLE, mActivity.getResources().getString(R.string.passenger) + (i + 1));
                                    result.add(detailItemPassenger);
                                    result.add(generateNameValue(subName[0], jsonArray.getJSONObject(i).getString(subKey[0])));
                                    result.add(generateNameValue(subName[1], jsonArray.getJSONObject(i).getString(subKey[1])));
                                }
                            }
                            break;
                            // Per-element layout as in case 11, plus a row joining fields 2, 3 and
                            // 4 with "-".
                            case 12: {
                                jsonArray = extraData.getJSONArray(mTemplateKeys[location]);
                                DetailItemTitle detailItemPassenger;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    detailItemPassenger = new DetailItemTitle(DetailItemBase.Type.TITLE, mActivity.getResources().getString(R.string.passenger) + (i + 1));
                                    result.add(detailItemPassenger);
                                    result.add(generateNameValue(subName[0], jsonArray.getJSONObject(i).getString(subKey[0])));
                                    result.add(generateNameValue(subName[1], jsonArray.getJSONObject(i).getString(subKey[1])));
                                    result.add(generateNameValue(subName[2], jsonArray.getJSONObject(i).getString(subKey[2]) + "-" + jsonArray.getJSONObject(i).getString(subKey[3]) + "-" + jsonArray.getJSONObject(i).getString(subKey[4])));
                                }
                            }
                            break;
                            // Per-element version of case 9: field 2 adds the passport row only
                            // when it equals "2".
                            case 13: {
                                jsonArray = extraData.getJSONArray(mTemplateKeys[location]);
                                DetailItemTitle detailItemPassenger;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    detailItemPassenger = new DetailItemTitle(DetailItemBase.Type.TITLE, mActivity.getResources().getString(R.string.passenger) + (i + 1));
                                    result.add(detailItemPassenger);
                                    result.add(generateNameValue(subName[0], jsonArray.getJSONObject(i).getString(subKey[0])));
                                    result.add(generateNameValue(subName[1], jsonArray.getJSONObject(i).getString(subKey[1])));
                                    //  代用数据
                                    if ("2".equals(jsonArray.getJSONObject(i).getString(subKey[2]))) {
                                        result.add(generateNameValue(subName[2], mActivity.getResources().getString(R.string.passport)));
                                    }
                                    result.add(generateNameValue(subName[3], jsonArray.getJSONObject(i).getString(subKey[3])));

                                }
                            }
                            break;
                            // Per-element version of case 10, with the same "-" join of fields 4,
                            // 5 and 6.
                            case 14: {
                                jsonArray = extraData.getJSONArray(mTemplateKeys[location]);
                                DetailItemTitle detailItemPassenger;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    detailItemPassenger = new DetailItemTitle(DetailItemBase.Type.TITLE, mActivity.getResources().getString(R.string.passenger) + (i + 1));
                                    result.add(detailItemPassenger);
                                    result.add(generateNameValue(subName[0], jsonArray.getJSONObject(i).getString(subKey[0])));
                                    result.add(generateNameValue(subName[1], jsonArray.getJSONObject(i).getString(subKey[1])));
                                    //  代用数据
                                    if ("2".equals(jsonArray.getJSONObject(i).getString(subKey[2]))) {
                                        result.add(generateNameValue(subName[2], mActivity.getResources().getString(R.string.passport)));
                                    }
                                    result.add(generateNameValue(subName[3], jsonArray.getJSONObject(i).getString(subKey[3])));
                                    result.add(generateNameValue(subName[4], jsonArray.getJSONObject(i).getString(subKey[4]) + "-" + jsonArray.getJSONObject(i).get(subKey[5]) + "-" + jsonArray.getJSONObject(i).getString(subKey[6])));
                                }
                            }
                            break;

                            // Eleven fields become nine rows: fields 3 and 4 are joined with ":",
                            // and so are fields 6 and 7. As a result, labels run one index behind
                            // fields after label 3 and two behind after label 5.
                            case 15:
                                jsonObject = extraData.getJSONObject(mTemplateKeys[location]);
                                result.add(generateNameValue(subName[0], jsonObject.getString(subKey[0])));
                                result.add(generateNameValue(subName[1], jsonObject.getString(subKey[1])));
                                result.add(generateNameValue(subName[2], jsonObject.getString(subKey[2])));
                                result.add(generateNameValue(subName[3], jsonObject.getString(subKey[3]) + ":" + jsonObject.getString(subKey[4])));
                                result.add(generateNameValue(subName[4], jsonObject.getString(subKey[5])));
                                result.add(generateNameValue(subName[5], jsonObject.getString(subKey[6]) + ":" + jsonObject.getString(subKey[7])));
                                result.add(generateNameValue(subName[6], jsonObject.getString(subKey[8])));
                                result.add(generateNameValue(subName[7], jsonObject.getString(subKey[9])));
                                result.add(generateNameValue(subName[8], jsonObject.getString(subKey[10])));
                                break;

                            // Ten fields feed up to nine rows. Field 9 is not shown as text: "on"
                            // in any letter case adds a row with the notice_content1 string, and
                            // any other value adds none.
                            case 16:
                                jsonObject = extraData.getJSONObject(mTemplateKeys[location]);
                                result.add(generateNameValue(subName[0], jsonObject.getString(subKey[0])));
                                result.add(generateNameValue(subName[1], jsonObject.getString(subKey[1])));
                                result.add(generateNameValue(subName[2], jsonObject.getString(subKey[2])));
                                result.add(generateNameValue(subName[3], jsonObject.getString(subKey[3]) + ":" + jsonObject.getString(subKey[4])));
                                result.add(generateNameValue(subName[4], jsonObject.getString(subKey[5])));
                                result.add(generateNameValue(subName[5], jsonObject.getString(subKey[6])));
                                result.add(generateNameValue(subName[6], jsonObject.getString(subKey[7])));
                                result.add(generateNameValue(subName[7], jsonObject.getString(subKey[8])));
                                if ("on".equalsIgnoreCase(jsonObject.getString(subKey[9]))) {
                                    result.add(generateNameValue(subName[8], mActivity.getResources().getString(R.string.notice_content1)));
                                }
                                break;

                            // A position with no layout here leaves only the title for that key.
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
        // Null when there was no data, so callers must check before iterating.
        return result;
    }
}
