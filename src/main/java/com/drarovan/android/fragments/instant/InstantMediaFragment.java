/*
 * Fetches the chat's attachments once, when the view is created, by calling ChatService with the
 * arguments 0 and 100. Those with a non-empty URL are shown in a GridView through
 * ImageGridAdapter. loadData sets the drawer toolbar's title and back icon.
 */
package com.drarovan.android.fragments.instant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.api.service.ChatService;
import com.drarovan.android.chat.adapter.ImageGridAdapter;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.model.apiresponse.instant.ChatDetailsBean;
import com.drarovan.android.model.apiresponse.instant.GetChatAttachmentResponse;
import com.drarovan.android.network.ApiCallback;

import java.util.ArrayList;

/**
 * The images shared in one chat ("group_id"), in a grid.
 */
public class InstantMediaFragment extends BaseLoadFragment {

    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instant_media, container, false);
        gridView = (GridView) view.findViewById(R.id.grid_view_media);
        // Without arguments, or without the key, an empty group id is sent.
        String groupId = getArguments() == null ? "" : getArguments().getString("group_id", "");
        ChatService.getInstance(getActivity()).getChatImages(groupId, 0, 100, new ApiCallback<GetChatAttachmentResponse>() {
            @Override
            public void onSuccess(GetChatAttachmentResponse response) {
                // Nothing is shown if the fragment has detached or the response carries no data.
                if (getActivity() == null || response == null || response.getData() == null) {
                    return;
                }
                ArrayList<String> urls = new ArrayList<>();
                for (ChatDetailsBean.Attachment attachment : response.getData().getList()) {
                    // Attachments with a null or empty URL are dropped, so the grid may have fewer
                    // cells than the response has entries: three attachments with one blank URL
                    // give two cells.
                    if (attachment.getUrl() != null && !attachment.getUrl().isEmpty()) {
                        urls.add(attachment.getUrl());
                    }
                }
                gridView.setAdapter(new ImageGridAdapter(getActivity(), urls));
            }

            @Override
            public void onFailure(GetChatAttachmentResponse response) {
            }
        });
        return view;
    }

    @Override
    public void loadData() {
        // The cast assumes the host is NavigationDrawerActivity and fails under any other
        // activity.
        NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
        activity.showToolbar();
        activity.setTitleResource(R.string.title_instant);
        activity.setNavigationIcon(R.drawable.ic_left);
    }
}
