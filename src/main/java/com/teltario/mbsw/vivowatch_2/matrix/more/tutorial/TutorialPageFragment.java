/*
 * Fills one page of a multi-page tutorial. A factory stores a page key in the fragment's
 * arguments, onCreate reads it back into title, and onViewCreated switches on that key to set
 * text, images, visibility and screen-reader descriptions on the inflated layout. Pages 1–3 show a
 * shared illustration text with no image. Pages 4–6 show a drawable and hide both the illustration
 * text and the step title, while page 7 shows a drawable with its own step title. A key matching
 * no case leaves the layout as inflated.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class TutorialPageFragment extends Fragment {
    private final String TAG = Tag.Companion.getHEADER() + getClass().getSimpleName();
    public static final String TITLE = "TITLE";

    private String title = "";
    private int resImageId = 0;
    private String mType = "";

    /**
     * onViewCreated compares the key against the exact strings "TutorialFragment1" through
     * "TutorialFragment7", and any other value gives a page with no text set. The key goes into
     * the arguments Bundle rather than a field, so it survives the system recreating the fragment.
     */
    public static final TutorialPageFragment newInstance(String title) {
        TutorialPageFragment f = new TutorialPageFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(TITLE, title);
        f.setArguments(bundle);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must come from newInstance. The arguments are read without a null check,
        // and a null title would make the switch in onViewCreated throw NullPointerException.
        title = getArguments().getString(TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tutorial_v2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout mLinearLayout = view.findViewById(R.id.stepLayout);
        TextView tutorial_illustration = view.findViewById(R.id.tutorial_illustration);
        TextView mStepTitleTextView = view.findViewById(R.id.StepTitleTextView);
        TextView mStepTextView = view.findViewById(R.id.stepTextView);
        ImageView tutorial_imageView = view.findViewById(R.id.imageView_TutorialIcon);


        // The accessibility descriptions below join resource strings with no separator, so any
        // spacing or punctuation between the parts must be inside the string resources themselves.
        // Each description ends with a suffix resource shared across pages.
        switch (title) {
            case "TutorialFragment1":
                tutorial_illustration.setText(getString(R.string.tutorial1_illustration));
                tutorial_illustration.setContentDescription(
                        MainApplication.Companion.applicationContext().getString(R.string.tutorial1_illustration) +
                                MainApplication.Companion.applicationContext().getString(R.string.title_description));

                // Resource id 0 clears any drawable, so pages 1–3 show no picture and rely on the
                // illustration text instead.
                tutorial_imageView.setImageResource(0);
                tutorial_imageView.setContentDescription(
                        MainApplication.Companion.applicationContext().getString(R.string.tutorial1_illustration) +
                                MainApplication.Companion.applicationContext().getString(R.string.image_description));

                mStepTitleTextView.setText(getString(R.string.tutorial1_step_title));
                // The description goes on the LinearLayout holding both step views, so a screen
                // reader reads title and body as one item: tutorial1_step_title directly followed
                // by tutorial1_step and then content_description.
                mLinearLayout.setContentDescription(
                        MainApplication.Companion.applicationContext().getString(R.string.tutorial1_step_title) +
                                MainApplication.Companion.applicationContext().getString(R.string.tutorial1_step) +
                                MainApplication.Companion.applicationContext().getString(R.string.content_description));

                mStepTextView.setText(getString(R.string.tutorial1_step));
                break;

            case "TutorialFragment2":
                tutorial_illustration.setText(getString(R.string.tutorial1_illustration));
                tutorial_illustration.setContentDescription(
                        MainApplication.Companion.applicationContext().getString(R.string.tutorial1_illustration) +
                                MainApplication.Companion.applicationContext().getString(R.string.title_description));
                // Unlike page 1, pages 2 and 3 set no content description on the image view, so it
                // keeps whatever the layout defines.
                tutorial_imageView.setImageResource(0);

                mStepTitleTextView.setText(getString(R.string.tutorial2_step_title));
                mLinearLayout.setContentDescription(
                        MainApplication.Companion.applicationContext().getString(R.string.tutorial2_step_title)+
                                MainApplication.Companion.applicationContext().getString(R.string.tutorial2_step_sp) +
                                MainApplication.Companion.applicationContext().getString(R.string.content_description));

                mStepTextView.setText(getString(R.string.tutorial2_step_sp));
                break;

            case "TutorialFragment3":
                tutorial_illustration.setText(getString(R.string.tutorial1_illustration));
                tutorial_illustration.setContentDescription(
                        MainApplication.Companion.applicationContext().getString(R.string.tutorial1_illustration) +
                                MainApplication.Companion.applicationContext().getString(R.string.title_description));
                tutorial_imageView.setImageResource(0);

                mStepTitleTextView.setText(getString(R.string.tutorial3_step_title));
                mLinearLayout.setContentDescription(
                        MainApplication.Companion.applicationContext().getString(R.string.tutorial3_step_title) +
                                MainApplication.Companion.applicationContext().getString(R.string.tutorial3_step) +
                                MainApplication.Companion.applicationContext().getString(R.string.content_description));
                mStepTextView.setText(getString(R.string.tutorial3_step));
                break;

            case "TutorialFragment4":
                // Pages 4–6 swap the text illustration for a picture. The illustration text view
                // and the step title are removed from layout with GONE, and the step text view
                // alone carries the page's text and its description.
                tutorial_illustration.setVisibility(View.GONE);
                tutorial_imageView.setImageResource(R.drawable.tutorial_04);
                tutorial_imageView.setContentDescription(
                        MainApplication.Companion.applicationContext().getString(R.string.tutorial_picture_description) +
                                MainApplication.Companion.applicationContext().getString(R.string.image_description));

                mStepTitleTextView.setVisibility(View.GONE);
                // Here the step body shows an illustration string rather than a step string. Its
                // description is set on the text view itself, not on stepLayout as on pages 1–3.
                mStepTextView.setText(getString(R.string.tutorial4_illustration));
                mStepTextView.setContentDescription(
                        MainApplication.Companion.applicationContext().getString(R.string.tutorial4_illustration) +
                                MainApplication.Companion.applicationContext().getString(R.string.content_description));
                break;

            case "TutorialFragment5":
                tutorial_illustration.setVisibility(View.GONE);
                tutorial_imageView.setImageResource(R.drawable.tutorial_05);
                tutorial_imageView.setContentDescription(
                        MainApplication.Companion.applicationContext().getString(R.string.tutorial_picture_description) +
                                MainApplication.Companion.applicationContext().getString(R.string.image_description));

                mStepTitleTextView.setVisibility(View.GONE);
                mStepTextView.setText(getString(R.string.tutorial5_illustration));
                mStepTextView.setContentDescription(
                        MainApplication.Companion.applicationContext().getString(R.string.tutorial5_illustration) +
                                MainApplication.Companion.applicationContext().getString(R.string.content_description));

                break;

            case "TutorialFragment6":
                tutorial_illustration.setVisibility(View.GONE);
                tutorial_imageView.setImageResource(R.drawable.tutorial_06);
                tutorial_imageView.setContentDescription(
                        MainApplication.Companion.applicationContext().getString(R.string.tutorial_picture_description) +
                                MainApplication.Companion.applicationContext().getString(R.string.image_description));

                mStepTitleTextView.setVisibility(View.GONE);
                mStepTextView.setText(getString(R.string.tutorial6_illustration));
                mStepTextView.setContentDescription(
                        MainApplication.Companion.applicationContext().getString(R.string.tutorial6_illustration) +
                                MainApplication.Companion.applicationContext().getString(R.string.content_description));

                break;

            case "TutorialFragment7":
                tutorial_illustration.setVisibility(View.GONE);
                tutorial_imageView.setImageResource(R.drawable.tutorial_07);
                tutorial_imageView.setContentDescription(
                        MainApplication.Companion.applicationContext().getString(R.string.tutorial_picture_description) +
                                MainApplication.Companion.applicationContext().getString(R.string.image_description));

                // Page 7 keeps the step title visible, unlike pages 4–6, and gives the title and
                // the body separate descriptions. It reads these strings through the fragment's
                // own getString rather than the application context.
                mStepTitleTextView.setText(getString(R.string.tutorial7_step_title));
                mStepTitleTextView.setContentDescription(
                        getString(R.string.tutorial7_step_title));
                mStepTextView.setText(getString(R.string.tutorial7_illustration_v2));
                mStepTextView.setContentDescription(
                        getString(R.string.tutorial7_illustration_v2) +
                        getString(R.string.content_description));
                break;
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
