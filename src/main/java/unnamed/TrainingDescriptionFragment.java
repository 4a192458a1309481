/*
 * Shows the full description of one tutorial in an expandable text view. The tutorial comes from
 * the arguments set in newInstance. The request is made from onCreateView through bindViews rather
 * than from initData, which is empty, so the text is fetched each time the view is created.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.torrorio.android.R;

import java.util.List;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.IndexApi;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.ThirdlyClassificationTutorialBean;
import tv.v51.android.view.CommonLayout;

public class TrainingDescriptionFragment extends LazyFragment {
    private static final String ARG_DATA = "training_description_data";
    private ThirdlyClassificationTutorialBean tutorial;
    private CommonLayout commonLayout;
    private ExpandableTextView descriptionView;
    private ApiCallback<List<ThirdlyClassificationTutorialBean>> descriptionCallback;

    public static TrainingDescriptionFragment newInstance(ThirdlyClassificationTutorialBean tutorial) {
        TrainingDescriptionFragment fragment = new TrainingDescriptionFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_DATA, tutorial);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_training_description, container, false);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView) {
        tutorial = getArguments().getParcelable(ARG_DATA);
        // The text view sits inside an included layout, so it is looked up within that include
        // rather than from the root.
        descriptionView = ViewFinder.find(rootView.findViewById(R.id.include_training_description1), R.id.expand_text_view);
        commonLayout = ViewFinder.find(rootView, R.id.common_layout);
        commonLayout.showLoading();
        descriptionCallback = new ApiCallback<List<ThirdlyClassificationTutorialBean>>() {
            @Override
            public void onSuccess(List<ThirdlyClassificationTutorialBean> list) {
                // Only the first element's gaishu is used; a null or empty list leaves the text
                // unchanged.
                if(list != null && !list.isEmpty()) {
                    descriptionView.setText(list.get(0).gaishu);
                }
                commonLayout.showContent();
            }

            @Override
            public void onFailure(ApiError error) {
                // A failure also shows the content, with whatever text the view already holds,
                // instead of an error state.
                commonLayout.showContent();
            }
        };
        IndexApi.request("jiao3", descriptionCallback, tutorial.id);
    }


    @Override
    public void initData() {
    }

    @Override
    public void cancelInit() {

    }
}
