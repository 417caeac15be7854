/*
 * Shows a list of calls, each row with an icon and title for a video or audio call, a formatted
 * time and a "more" icon. When collapsed, the list shows at most two rows, and setExpanded
 * switches it to the full list. Tapping "more" opens a popup whose single Delete entry asks for
 * confirmation. It then calls ChatService.deleteConversation with the row's call id, and on
 * success it removes the row from the shared threads list and refreshes the list. The row position
 * travels from getView to the popup as the tag on the "more" icon.
 */
package com.drarovan.android.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.instant.DeleteConversationResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallHistoryAdapter extends BaseAdapter {

    /**
     * Backing list, assigned rather than copied, so a removal in deleteCall also changes the
     * caller's list; row positions index straight into it.
     */
    public List<ChatMessageThread> threads;
    private Activity activity;
    /**
     * While false, getCount caps the visible rows at two.
     */
    private boolean expanded = false;

    public CallHistoryAdapter(Activity activity,Fragment fragment, List<ChatMessageThread> threads) {
        this.threads = threads;
        this.activity = activity;
    }

    public static class CallHistoryViewHolder {

        TextView titleText, timeText;
        ImageView typeIcon,moreIcon;
    }

    /**
     * Builds and shows a confirmation dialog for the row at position; only the Ok button leads to
     * deletion.
     */
    private void showDeleteConfirmation(final int position) {
        new AlertDialog.Builder(activity)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        // Any exception thrown while starting the delete, such as one from an
                        // out-of-range position, is printed instead of escaping the click handler.
                        try {
                            deleteCall(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setMessage(R.string.msg_delete_call)
                .create()
                .show();
    }

    /**
     * Shows a progress dialog, then asks the server to delete the call with this row's id. Both
     * callbacks hide the progress dialog, even for a null response, so it does not stay on screen
     * after a reply.
     */
    private void deleteCall(final int position){
        ProgressDialogManager.getInstance().showProgressWithResource(activity, R.string.message_loading);
        ChatService chatService = ChatService.getInstance(activity);
        String id = threads.get(position).getCallId();
        chatService.deleteConversation(id, new ApiCallback<DeleteConversationResponse>() {
            @Override
            public void onSuccess(DeleteConversationResponse response) {
                if (response != null) {

                    // The row is removed only when ErrorHandler.handleError returns true; position
                    // is the index captured when the popup was opened.
                    if (ErrorHandler.getInstance().handleError(activity, response)) {
                        threads.remove(position);
                        CallHistoryAdapter.this.notifyDataSetChanged();

                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }

            @Override
            public void onFailure(DeleteConversationResponse response) {
                // A toast with the server's error message appears only for a non-null response for
                // which handleNetworkError returns true.
                if (response != null) {
                    if (ErrorHandler.getInstance()
                            .handleNetworkError(activity, response)) {
                        ToastHelper.getInstance().showToast(activity, response.getErrorMsg());
                    }

                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        });
    }

    /**
     * Opens a 170 dp wide popup listing Delete beside the tapped icon; the row index comes from
     * the icon's tag set in getView.
     */
    private void showPopupMenu(View view){
        // the row position stored on the clicked "more" icon
        final int threadPosition = (int) view.getTag();
        final List<String> menuItems = new ArrayList<String>();
        menuItems.add("Delete");


        View popupLayout = LayoutInflater.from(activity).inflate(R.layout.layout_popup_menu, null);

        PopupWindow popup = new PopupWindow(
                popupLayout,
                AppUtils.dpToPixels(activity, 170),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView list = (ListView) popupLayout.findViewById(R.id.list_menu);

        list.setAdapter(new ArrayAdapter<String>(activity, R.layout.list_item_social_menu, menuItems));

        ViewCompat.setElevation(popupLayout, (float) 10.0);


        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Dispatches on the item's label, so this case string must match the one added to
                // menuItems.
                switch (menuItems.get(position)){
                    case "Delete":
                        showDeleteConfirmation(threadPosition);
                        break;


                }
                // The popup closes after a tap on any item.
                popup.dismiss();
            }
        });
        // Being focusable and outside-touchable lets a touch outside the popup close it.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        Rect rect = getViewBounds(view);
        // Places the popup's top-left corner 130 dp left of the icon's left edge and 20 dp below
        // its top, in screen coordinates from getViewBounds. For example, with 3 pixels per dp and
        // the icon at x=900, y=400, the popup lands at x=510, y=460.
        popup.showAtLocation(popupLayout, Gravity.NO_GRAVITY, rect.left - AppUtils.dpToPixels(activity, 130), rect.top + AppUtils.dpToPixels(activity, 20));

    }

    /**
     * Returns the view's rectangle in screen pixels from getLocationOnScreen plus its current
     * width and height; a null view gives an empty Rect with every side zero.
     */
    public Rect getViewBounds(View view) {
        Rect bounds = new Rect();
        int[] locations = new int[2];

        if (view == null) {
            return bounds;
        }

        view.getLocationOnScreen(locations);
        bounds.left = locations[0];
        bounds.top = locations[1];
        bounds.right = bounds.left + view.getWidth();
        bounds.bottom = bounds.top + view.getHeight();

        return bounds;
    }

    /**
     * Formats epoch milliseconds with the default locale and time zone, giving text such as "Mar 5
     * | 3:07 PM".
     */
    public String formatDate(long date){
        String format = "MMM d | h:mm a";
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date1 = new Date(date);
        String formattedString = formatter.format(date1);

        return formattedString;
    }


    /**
     * Refreshes the list so that getCount is read again with the new mode.
     */
    public void setExpanded(boolean expanded){
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // When collapsed, at most two rows show: five threads give 2, one thread gives 1 and none
        // gives 0.
        if(expanded){
            return threads.size();
        } else {
            return threads.size()<=2 ? threads.size() : 2;
        }

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CallHistoryViewHolder holder;
        View itemView = convertView;
        // New rows are inflated and their child views stored in a holder on the row's tag;
        // recycled rows reuse that holder.
        if (convertView == null) {

            itemView = LayoutInflater.from(activity).inflate(
                    R.layout.list_item_call_history, parent,
                    false);

            holder = new CallHistoryViewHolder();

            holder.titleText = (TextView) itemView.findViewById(R.id.tv_call_name);
            holder.timeText = (TextView) itemView.findViewById(R.id.tv_call_time);
            holder.typeIcon = (ImageView) itemView.findViewById(R.id.iv_call_type);
            holder.moreIcon = (ImageView) itemView.findViewById(R.id.ivMore);
            itemView.setTag(holder);
        } else {
            holder = (CallHistoryViewHolder) itemView.getTag();
        }

        ChatMessageThread thread = threads.get(position);
        // The title colour and icon are reset to the normal look on every bind because rows are
        // recycled. DROPPED or REJECTED calls then switch to the red icon and the missed-call
        // colour.
        if (thread.getType().equals("VIDEO")) {
            holder.typeIcon.setImageResource(R.drawable.ic_video_call_gray);
            holder.titleText.setText("Video Call ");
            holder.titleText.setTextColor(ContextCompat.getColor(activity, R.color.setting_tool_bar));
            holder.timeText.setText(formatDate(thread.getUpdatedAt()));
            if (thread.getCallStatus().equals("DROPPED") || thread.getCallStatus().equals("REJECTED")) {
                holder.typeIcon.setImageResource(R.drawable.ic_video_call_red);
                holder.titleText.setTextColor(ContextCompat.getColor(activity, R.color.missed_call_text));
            }
        } else if (thread.getType().equals("AUDIO")) {
            holder.titleText.setText("Audio Call ");
            holder.titleText.setTextColor(ContextCompat.getColor(activity, R.color.setting_tool_bar));
            holder.timeText.setText(formatDate(thread.getUpdatedAt()));
            holder.typeIcon.setImageResource(R.drawable.ic_audio_call_gray);
            if (thread.getCallStatus().equals("DROPPED") || thread.getCallStatus().equals("REJECTED")) {
                holder.titleText.setTextColor(ContextCompat.getColor(activity, R.color.missed_call_text));
                holder.typeIcon.setImageResource(R.drawable.ic_audio_call_red);
            }
        }
        // The setText calls above replaced the title, so this adds the capitalized status after
        // "Video Call " or "Audio Call ".
        holder.titleText.append(AppUtils.capitalize(thread.getCallStatus()));

        // The tag carries this row's position to showPopupMenu; the listener is replaced on each
        // bind, so it matches the row currently shown.
        holder.moreIcon.setTag(position);
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view);
            }
        });


        return itemView;

    }
}
