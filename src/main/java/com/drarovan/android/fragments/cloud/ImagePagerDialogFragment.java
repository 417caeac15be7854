/*
 * Shows a full-screen gallery of photo URLs that the user can swipe through, and lets them save
 * the current photo. onStart reads the list and the start position from the arguments, builds an
 * ImagePagerAdapter over the shared photoUrls field, and wires the back and download buttons. Each
 * page's view turns the pager's swiping off or on as the photo is zoomed. downloadImage passes the
 * URL of the current page to the system DownloadManager. onActivityResult rebuilds the adapter, or
 * closes the dialog, after one specific result.
 */
package com.drarovan.android.fragments.cloud;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.drarovan.android.R;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.views.CustomViewPager;
import com.touchimage.view.MImageViewTouch;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerDialogFragment extends DialogFragment
{
    /**
     * Set in onStart and read by the download button, onActivityResult and each page's touch
     * listener, so none of these may run before onStart.
     */
    private CustomViewPager pager;
    /**
     * Backs both the adapter's count and the download lookup; the adapter reads this field
     * directly on every call.
     */
    private ArrayList<String> photoUrls;

    /**
     * Queues a download of url into the public Pictures/drarovan folder under a name built
     * from the current time, so repeated saves never clash. Any exception is printed and
     * swallowed, so the user gets no feedback on failure.
     */
    public void downloadImage(String url)
    {
        try
        {
            // The name is "Image " followed by the millisecond clock, with no file extension
            // added.
            String fileName = "Image " + String.valueOf(System.currentTimeMillis());
            // mkdir creates only the final drarovan folder, and its result is ignored; the
            // DownloadManager destination below names the same folder under Pictures.
            File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/drarovan/");
            if (!direct.exists())
            {
                direct.mkdir();
                Log.d("LOG_TAG", "dir created for first time");
            }
            DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            // Downloads may use Wi-Fi or mobile data but not roaming. Each file is labeled JPEG
            // whatever the URL points to, and the notification stays visible after the download
            // completes.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle(fileName)
                    .setMimeType("image/jpeg")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES,File.separator + "drarovan" + File.separator + fileName);

            dm.enqueue(request);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this pair of request and result codes is handled; any other result leaves the pager
        // unchanged.
        if (requestCode == 50 && resultCode==49)
        {
            // An empty list leaves nothing to page through, so the dialog closes. Otherwise a
            // fresh adapter reads photoUrls again, which a PagerAdapter needs when its count may
            // have changed.
            if (photoUrls.size()==0)
            {
                this.dismiss();
            }
            else
                pager.setAdapter(new ImagePagerAdapter(getActivity()));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // creating the fullscreen dialog
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // The transparent background and MATCH_PARENT layout make the window a frameless
        // full-screen surface for the pager.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.image_multi_image_fragment, container, false);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        photoUrls = getArguments().getStringArrayList("photos_list");
        // A missing position key reads as 0, the first photo.
        int selectedPosition = getArguments().getInt("selected_photo_position");

        pager = (CustomViewPager) getView().findViewById(R.id.pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getActivity());
        pager.setAdapter(adapter);
        // Must follow setAdapter, because the pager can only move to an item that its adapter
        // reports.
        pager.setCurrentItem(selectedPosition);

        getView().findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        getView().findViewById(R.id.iv_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is read from the visible page at click time, so swiping first changes
                // which photo is saved.
                String url = photoUrls.get(pager.getCurrentItem());
                if(url!=null && !url.isEmpty())
                {
                    downloadImage(url);
                }
            }
        });
    }

    /**
     * Pager adapter that shows one touch-enabled image view per photo URL.
     */
    public class ImagePagerAdapter extends PagerAdapter
    {
        Context context;

        public ImagePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String url = photoUrls.get(position);
            // A new touch view is built each time the pager instantiates a page; views are not
            // reused across pages.
            final MImageViewTouch imageView = new MImageViewTouch(context);
            imageView.setOnTouchImageViewListener(new MImageViewTouch.OnTouchImageViewListener() {
                // Runs on each touch, so the pager's swipe state follows the zoom state as it
                // changes.
                @Override
                public void onImageTouched()
                {
                    // paging is disabled while the image is zoomed
                    if (imageView.isZoomed())
                        pager.setPagingEnabled(false);
                    else
                        pager.setPagingEnabled(true);
                }
            });

            // R.drawable.transparent is passed for both drawable arguments, and the loaded image
            // goes into this page's view.
            ImageLoader.getInstance().loadUrlWithSize(context, url, R.drawable.transparent, R.drawable.transparent, imageView);
            // The view itself serves as the page key: isViewFromObject matches it by identity, and
            // destroyItem casts it back to remove it.
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((MImageViewTouch) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Live size of photoUrls, so the count follows any change to that list.
            return photoUrls.size();
        }
    }
}
