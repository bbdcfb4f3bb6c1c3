/*
 * Shows one message passed in as a JSON string argument, colouring and underlining one run of
 * digits in its text, and opens the matching order screen when the text is tapped. onCreateView
 * parses the argument into msgDetailJson and msg_id first, since the tap handler and the POST to
 * Constants.MESSAGE_DETAIL both read them. The tap picks a hotel, discount or single-order
 * activity from type_id and is_need_confirm. The detail reply is only timed and logged; the screen
 * text comes from the argument.
 */
package com.renbetro.client.customer.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renbetro.client.customer.R;
import com.renbetro.client.customer.activity.WaitConfirmHotelActivity;
import com.renbetro.client.customer.activity.WaitConfirmSingleActivity;
import com.renbetro.client.customer.activity.WaitReceiveDiscountOrderActivity;
import com.renbetro.client.customer.activity.WaitReceiveHotelOrderActivity;
import com.renbetro.client.customer.activity.WaitReceiveSingleOrderActivity;
import com.renbetro.client.customer.util.Constants;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.util.MobclickAgentUtil;
import com.renbetro.client.customer.util.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailFragment extends BaseFragment {
    // Stays empty when the json argument does not parse, so a tap then finds no order to open.
    private JSONObject msgDetailJson = new JSONObject();

    /**
     * Set from the id field, or to an empty string when any step of parsing throws.
     */
    String msg_id = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_detail, container, false);

        setCommonTitle(view, new OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                getActivity().finish();
            }
        }, getResources().getString(R.string.message_detail), null, null, null);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
        // The fragment needs arguments carrying json; text that does not parse lands in the catch
        // and the view is left without message text.
        String json = getArguments().getString("json");
        try {
            msgDetailJson = new JSONObject(json);
            String message = msgDetailJson.getString("message");
            msg_id = msgDetailJson.getString("id");

            // numIndex picks the digit range to highlight; with no digits it returns 0 and 0, an
            // empty span that changes nothing visible.
            int[] indexs = numIndex(message);
            SpannableString ss = new SpannableString(message);
            ss.setSpan(new ForegroundColorSpan(Color.BLUE), indexs[0], indexs[1],
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new UnderlineSpan(), indexs[0], indexs[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvMessage.setText(ss);
        } catch (JSONException e) {
            msg_id = "";
            e.printStackTrace();
        }

        tvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If any of these three keys is missing the lookup throws, and the tap does
                    // nothing beyond printing the trace.
                    String order_id = msgDetailJson.getString("order_id");
                    String type = msgDetailJson.getString("type_id");
                    String is_need_confirm = msgDetailJson.getString("is_need_confirm");

                    Intent toOrderDetail;
                    // type_id 1 selects the hotel activities, 16 the discount activity and any
                    // other value the single-order activities, while is_need_confirm 1 picks the
                    // confirm screen over the receive screen. Example: type 5 with is_need_confirm
                    // 0 opens WaitReceiveSingleOrderActivity.
                    if ("1".equals(type)) {
                        if ("1".equals(is_need_confirm)) {
                            toOrderDetail = new Intent(mActivity, WaitConfirmHotelActivity.class);
                        } else {
                            toOrderDetail = new Intent(mActivity, WaitReceiveHotelOrderActivity.class);
                        }
                    } else if ("16".equals(type)) {
                        toOrderDetail = new Intent(mActivity, WaitReceiveDiscountOrderActivity.class);
                    } else {
                        if ("1".equals(is_need_confirm)) {
                            toOrderDetail = new Intent(mActivity, WaitConfirmSingleActivity.class);
                        } else {
                            toOrderDetail = new Intent(mActivity, WaitReceiveSingleOrderActivity.class);
                        }
                    }
                    // The order screen receives the order id and the raw type_id under the keys id
                    // and type.
                    Bundle bundle = new Bundle();
                    bundle.putString("id", order_id);
                    bundle.putString("type", type);
                    toOrderDetail.putExtras(bundle);
                    startActivity(toOrderDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        // After a parse failure this sends an empty id.
        Map<String, String> params = new HashMap<String, String>() {{
            put("id", msg_id);
        }};

        final long startTime = System.currentTimeMillis();
        final String request = params.toString();

        VolleyUtil.getInstance(mActivity).sendStringRequest(Constants.MESSAGE_DETAIL,
                Request.Method.POST, params, new VolleyUtil.StringRequestCallback() {
                    @Override
                    public void onStringGetted(String response) {
                        long duration = System.currentTimeMillis() - startTime;
                        // A reply is reported with its duration only, whatever it contains.
                        MobclickAgentUtil.analysisInterface(mActivity, "url_messageCenterDetailEvent", duration, null, null, null);
                        LogUtil.i(this, "消息详情response" + response);


                    }

                    @Override
                    public void onStringGetError(VolleyError error) {
                        long duration = System.currentTimeMillis() - startTime;
                        MobclickAgentUtil.analysisInterface(mActivity, "url_messageCenterDetailEvent", duration, request, null, error.toString());
                    }
                });


        return view;
    }


    /**
     * 返回连续数字的起始与结束位置的索引
     */
    private int[] numIndex(String text) {
        // Index 0 holds the first digit and index 1 one past the last, ready for setSpan; both
        // stay 0 when no digit appears.
        int numIndexs[] = new int[2];
        for (int i = 0; i < text.length(); i++) {
            // A digit at index 0 has no predecessor to test, so it is handled apart; this branch
            // skips the ten-digit check.
            if (i == 0 && Character.isDigit(text.charAt(i))) {
                numIndexs[0] = 0;
                // A single digit at the start is a run that closes here.
                if (text.length() == 1 || !Character.isDigit(text.charAt(1))) {
                    numIndexs[1] = 1;
                }
            } else {
                // A digit after a non-digit starts a new run, so the start moves to the latest run
                // while the end still holds the previous one until this run closes.
                if (Character.isDigit(text.charAt(i)) && !Character.isDigit(text.charAt(i - 1))) {
                    numIndexs[0] = i;
                }

                if (Character.isDigit(text.charAt(i))
                        && (i + 1 == text.length() || !Character.isDigit(text.charAt(i + 1)))) {
                    numIndexs[1] = i + 1;
                }

                // The scan stops at the first run exactly ten digits long; otherwise the last run
                // wins. Example: in "a12b3456789012" the run 12 gives 1 to 3, then the next run
                // gives 4 to 14 and the loop stops.
                if (numIndexs[1] - numIndexs[0] == 10) {
                    break;
                }
            }
        }
        return numIndexs;
    }
}
