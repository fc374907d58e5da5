/*
 * Builds its dialog in code: a radio group of gifts above a numeric count field, with a send
 * button. The gift list JSON is cached on the hosting SingleCallActivity; when absent, it is
 * fetched, stored there, then rendered. Sending posts to the backend, and on success the gift plus
 * the reply's beishu and ecount go to the activity. The host must be a SingleCallActivity, and the
 * arguments must hold "pid".
 */
package com.pelbelia.jpush.gift;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.pelbelia.common.bean.GiftBean;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.jpush.R;
import com.pelbelia.jpush.activity.SingleCallActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Lists the backend's gifts; the chosen gift and count are sent to the peer of argument "pid". */
public class LiveGiftDialogFragment extends DialogFragment {
    /**
     * Kept in the same order as the radio buttons: the button with id i + 1 maps to mGifts.get(i).
     */
    private final List<GiftBean> mGifts = new ArrayList<>();
    private RadioGroup mGiftGroup;
    private EditText mCount;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Any other host fails here with a ClassCastException.
        final SingleCallActivity activity = (SingleCallActivity) requireActivity();
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        mGiftGroup = new RadioGroup(activity);
        mCount = new EditText(activity);
        mCount.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Starts at one, so sending without editing sends a single gift.
        mCount.setText("1");
        view.addView(mGiftGroup);
        view.addView(mCount);
        // With the list cached, the buttons are filled synchronously before the dialog is built.
        if (activity.getGiftListJson() != null) {
            showGifts(activity.getGiftListJson());
        } else {
            // The reply arrives on the main thread, so views are filled directly, possibly after
            // the dialog is already showing.
            CommonHttpUtil.request("getGiftList", new CommonCallback<JSONObject>() {
                @Override
                public void callback(JSONObject info) {
                    // Stores only the list array as text, the same form that the cached branch
                    // parses.
                    activity.setGiftListJson(info.optJSONArray("list").toString());
                    showGifts(activity.getGiftListJson());
                }
            });
        }
        // AlertDialog dismisses after the positive onClick, so the send request completes without
        // the dialog.
        return new AlertDialog.Builder(activity).setTitle(R.string.gift_title).setView(view)
                .setPositiveButton(R.string.gift_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendGift(activity);
                    }
                }).create();
    }

    private void showGifts(String json) {
        try {
            JSONArray list = new JSONArray(json);
            for (int i = 0; i < list.length(); i++) {
                GiftBean bean = new GiftBean(list.getJSONObject(i));
                RadioButton button = new RadioButton(mGiftGroup.getContext());
                // The id is the list index plus one; for example, the third gift gets id 3, and
                // sendGift subtracts one to index mGifts.
                button.setId(i + 1);
                button.setText(bean.getGiftName());
                mGifts.add(bean);
                mGiftGroup.addView(button);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // Preselects the first gift, so a send without a tap picks id 1.
        mGiftGroup.check(1);
    }

    private void sendGift(final SingleCallActivity activity) {
        // With no gifts loaded yet, because the fetch is pending or failed, sending does nothing.
        if (mGifts.isEmpty()) {
            return;
        }
        // For example, a checked id of 2 maps to mGifts.get(1).
        final GiftBean bean = mGifts.get(mGiftGroup.getCheckedRadioButtonId() - 1);
        // Sent as the typed text, unparsed; the field accepts only digits.
        final String giftNum = mCount.getText().toString();
        CommonHttpUtil.request("sendGift", new CommonCallback<JSONObject>() {
            @Override
            public void callback(JSONObject info) {
                // Runs on the main thread once the backend accepts the gift; a missing beishu or
                // ecount reads as 0.
                activity.sendGiftMessage(bean, bean.getId(), giftNum, info.optInt("beishu"), info.optInt("ecount"));
            }
        }, "touid", requireArguments().getString("pid"), "giftid", bean.getId(), "giftcount", giftNum);
    }
}
