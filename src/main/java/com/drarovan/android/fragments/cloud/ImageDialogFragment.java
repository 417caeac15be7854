/*
 * Shows one photo from an argument list in a full-screen, zoomable dialog. onCreateDialog builds a
 * window with no title, a transparent background and full-screen size. onCreateView inflates the
 * content layout, and onStart, which runs once that view exists, reads the arguments, hides the
 * like, comment and info controls, wires the close button and gives a Fresco controller to the
 * PhotoDraweeView. The controller's listener passes the loaded image's size back to the view, so
 * zooming works on the real dimensions.
 */
package com.drarovan.android.fragments.cloud;

import android.app.ActionBar;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.List;

import me.relex.photodraweeview.PhotoDraweeView;

public class ImageDialogFragment extends DialogFragment
{
    private List<String> photoUrls;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The RelativeLayout only gives the dialog a full-size content view while it is set up;
        // DialogFragment later installs the view returned by onCreateView as the content.
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // creating the fullscreen dialog
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // The transparent drawable replaces the default dialog background, so only the inflated
        // layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // ActionBar.LayoutParams inherits MATCH_PARENT from ViewGroup.LayoutParams, so the window
        // fills the screen in both directions.
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.image_dialog_fragment, container, false);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The arguments bundle is required, since a null bundle throws here. A missing position
        // key reads as 0, and the position must index into photos_list or get() below throws.
        photoUrls = getArguments().getStringArrayList("photos_list");
        int selectedPosition = getArguments().getInt("selected_photo_position");

        TextView tv = (TextView) getView().findViewById(R.id.tv_image_dialog_like);
        // The layout includes like, comment and info controls, which this single-photo viewer
        // hides.
        tv.setVisibility(View.GONE);

        tv = (TextView) getView().findViewById(R.id.tv_image_dialog_comment);
        tv.setVisibility(View.GONE);

        ImageView iv = (ImageView) getView().findViewById(R.id.iv_image_dialog_close);
        iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        iv = (ImageView) getView().findViewById(R.id.image_view_information);
        iv.setVisibility(View.GONE);

        final PhotoDraweeView photoView = (PhotoDraweeView) getView().findViewById(R.id.iv_image);

        // Pinch zoom is limited to between the fitted size (1x) and four times that size.
        photoView.setMinimumScale(1);
        photoView.setMaximumScale(4);

        AbstractDraweeController controller;

        String url = photoUrls.get(selectedPosition);
        // The check is case-sensitive and runs on the raw string, so "photo.gif" takes the
        // animated path while "photo.GIF" takes the static one.
        if (url.endsWith("gif"))
        {
            // Animated GIFs start playing as soon as they are decoded, with no tap needed.
            controller = Fresco.newDraweeControllerBuilder().setUri(url).setAutoPlayAnimations(true)
                    .setControllerListener(new BaseControllerListener<ImageInfo>()
                    {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animation)
                        {
                            super.onFinalImageSet(id, imageInfo, animation);

                            // The resize is skipped when no image info arrives, so the view keeps
                            // its previous dimensions.
                            if (imageInfo != null)
                            {
                                // Passing the decoded width and height lets the zoom view work out
                                // its scale bounds from the actual image.
                                photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                            }
                        }
                    }).build();
        }
        else
        {
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            builder.setUri(Uri.parse(photoUrls.get(selectedPosition)));
            // Passing the view's current controller lets Fresco reuse it instead of building every
            // part anew.
            builder.setOldController(photoView.getController());
            builder.setControllerListener(new BaseControllerListener<ImageInfo>()
            {
                public void handleFinalImage(String id, ImageInfo imageInfo, Animatable animation)
                {
                    super.onFinalImageSet(id, imageInfo, animation);

                    if (imageInfo != null && photoView != null)
                    {
                        photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animation)
                {
                    // Delegates to handleFinalImage, which calls the base implementation and then
                    // resizes the view, as the GIF branch does.
                    handleFinalImage(id, imageInfo, animation);
                }
            });

            controller = builder.build();
        }

        // Attaching the controller starts the request, and the image appears in the view once it
        // loads.
        photoView.setController(controller);
    }

}
