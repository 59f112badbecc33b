/*
 * Lets the user pick a community (feed) and then a category for a forum being built, and hands the
 * result to a presenter that decides which screen state to show. onCreateView reads the forum and
 * a feed-category flag from the arguments and passes them to the presenter's setup. The presenter
 * answers through one of the three show*Mode methods and through updateDropDownList. Title-area
 * taps open the feed picker, whose result comes back through onPopBackResult to selectFeed.
 * Subtitle taps open the category list, and a row tap calls selectCategory with the category's
 * index. The show methods replace the shared forum field, which Next and the collapse handlers
 * read.
 */
package com.aldenix.core.fragment.forum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.model.Category;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.mvp.presenter.forum.CreateForumCategoryPresenter;
import com.aldenix.core.mvp.view.contract.CreateForumCategoryView;
import com.aldenix.core.ui.navigation.actions.ActionToForumCategory;
import com.aldenix.core.ui.navigation.actions.ActionToPickFeed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CreateForumSelectCategoreyFragment extends BaseFragment implements CreateForumCategoryView {

    private static final String TAG = CreateForumSelectCategoreyFragment.class.getSimpleName();
    /**
     * Forum being built, first unpacked from the arguments and then replaced by each show*Mode
     * call; the click handlers read its attached category and pass it to the presenter's nextStep.
     */
    private Forum forum;

    private CreateForumCategoryPresenter presenter;

    private ArrayAdapter<String> langAdapter;

    private Button tvNext;
    private TextView tvSelection;
    private ListView lvCategories;
    private TextView tvSubSelection;
    private TextView tvSubTitle;
    private TextView tvTitle;
    private TextView tvSpacer;
    private SimpleDraweeView ivImage;
    private ImageView ivTitleArrow;
    private ImageView ivSubTitleArrow;

    private ViewGroup forumsFrame;
    private ViewGroup communityFrame;

    /**
     * Read from the arguments and passed unchanged to the presenter's setup; it is false when
     * there are no arguments.
     */
    private boolean useFeedCategory = false;

    /**
     * Maps each list row position to the index of its category in the last list given to
     * updateDropDownList; it is replaced together with the adapter so row positions and indexes
     * always match.
     */
    private List<Integer> rowCategoryIndexes = new ArrayList<>();

    /**
     * Pixel size used as both width and height when resizing the feed image in showCategoryMode
     * and showCommunityMode.
     */
    private int thumbnailSize = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        thumbnailSize = requireContext().getResources().getDimensionPixelSize(R.dimen.profile_temp_size);

        View v = inflater.inflate(R.layout.create_forum_category_fragment, container, false);
        bindWidgetView(v);


        Bundle b = getArguments();
        if (b != null) {
            // The forum is unpacked only while the field is null, so a forum already set by a
            // show*Mode call is not overwritten by the argument copy when the view is recreated.
            if (forum == null) {
                forum = (Forum) ChannelUtils.unpack(b);
            }
            useFeedCategory = ActionToForumCategory.isUseFeedCategory(b);
        }

        setPresenterBase(new CreateForumCategoryPresenter(this));

        presenter = (CreateForumCategoryPresenter) getPresenterBase();
        // Setup runs after bindWidgetView because the presenter's callbacks write straight into
        // the widget fields bound there.
        presenter.setup(forum, useFeedCategory);


        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The widget references are dropped with the view; the forum, presenter and row index map
        // stay on the fragment instance.
        langAdapter = null;
        tvNext = null;
        tvSelection = null;
        lvCategories = null;
        tvSubSelection = null;
        tvSubTitle = null;
        tvTitle = null;
        tvSpacer = null;
        ivImage = null;
        ivTitleArrow = null;
        ivSubTitleArrow = null;
        communityFrame = null;
        forumsFrame = null;
    }

    public void bindWidgetView(View v) {

        // Every listener below holds the fragment only weakly and does nothing once it has been
        // collected.
        WeakReference<CreateForumSelectCategoreyFragment> wSelf = new WeakReference<>(this);

        ivImage = v.findViewById(R.id.ivImage);
        tvSpacer = v.findViewById(R.id.spacer);
        tvTitle = v.findViewById(R.id.tvTitle);
        ivTitleArrow = v.findViewById(R.id.ivTitleArrow);
        tvSelection = v.findViewById(R.id.tvSelection);

        tvSubTitle = v.findViewById(R.id.tvSubTitle);
        ivSubTitleArrow = v.findViewById(R.id.ivSubTitleArrow);
        tvSubSelection = v.findViewById(R.id.tvSubSelection);

        lvCategories = v.findViewById(R.id.lvCategories);
        tvNext = v.findViewById(R.id.tvNext);

        forumsFrame = v.findViewById(R.id.forumsFrame);
        communityFrame = v.findViewById(R.id.communityFrame);

        ViewGroup llTopLayout = v.findViewById(R.id.ll_top_layout);
        ImageView llBack = v.findViewById(R.id.llBack);

        llTopLayout.setOnClickListener(view -> {
            CreateForumSelectCategoreyFragment self = wSelf.get();
            if (self == null) {
                return;
            }

            // A tap on the top area only collapses an open category list. Next is then shown only
            // if the forum already has a category; otherwise it is INVISIBLE, which keeps its
            // layout space.
            if (self.lvCategories.getVisibility() != View.GONE) {
                self.lvCategories.setVisibility(View.GONE);
                self.tvNext.setVisibility(self.forum != null && self.forum.getAttachedCategory() != null ? View.VISIBLE : View.INVISIBLE);
            }
        });

        tvNext.setOnClickListener(view -> {
            CreateForumSelectCategoreyFragment self = wSelf.get();
            if (self == null) {
                return;
            }
            self.presenter.nextStep(self.forum);
        });

        llBack.setOnClickListener(view -> {
            CreateForumSelectCategoreyFragment self = wSelf.get();
            if (self == null) {
                return;
            }

            // Back first closes an open category list; only when the list is already hidden does
            // the presenter handle leaving the screen.
            if (self.lvCategories.getVisibility() == View.GONE) {
                self.presenter.onViewBack();
            } else {
                self.lvCategories.setVisibility(View.GONE);
                self.tvNext.setVisibility(self.forum != null && self.forum.getAttachedCategory() != null ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // Any of these four community controls opens the feed picker; the chosen feed comes back
        // through onPopBackResult.
        UiUtil.setOnClickListener(
                view -> {
                    CreateForumSelectCategoreyFragment self = wSelf.get();
                    if (self == null) {
                        return;
                    }
                    self.navigate(new ActionToPickFeed());
                },
                tvTitle, tvSelection, ivTitleArrow, communityFrame);

        // Opening the category list hides Next so no choice can be confirmed while the list is
        // open; collapsing or picking a row decides its visibility again.
        UiUtil.setOnClickListener(
                view -> {
                    CreateForumSelectCategoreyFragment self = wSelf.get();
                    if (self == null) {
                        return;
                    }
                    self.tvNext.setVisibility(View.INVISIBLE);
                    self.lvCategories.setVisibility(View.VISIBLE);
                },
                tvSubTitle, tvSubSelection, ivSubTitleArrow);

        // The position passed on is the index in the presenter's category list of the tapped row,
        // as recorded by updateDropDownList, which may skip unnamed categories.
        lvCategories.setOnItemClickListener((adapterView, view, i, l) -> {
            CreateForumSelectCategoreyFragment self = wSelf.get();
            if (self == null) {
                return;
            }

            self.lvCategories.setVisibility(View.GONE);
            self.presenter.selectCategory(self.rowCategoryIndexes.get(i));
        });

    }

    @Override
    public void onPopBackResult(Bundle result) {
        // Only a Feed result is handled and passed to the presenter; any other unpacked result is
        // ignored here, and the base class still receives every result.
        StreamBase base = ChannelUtils.unpack(result);
        if (base instanceof Feed) {
            Feed feed = (Feed) base;
            presenter.selectFeed(feed);
        }
        super.onPopBackResult(result);
    }

    /**
     * Prompt state with nothing chosen: only the community frame, its prompt title, arrow and
     * image are visible, and Next stays invisible until a choice exists. The category texts are
     * filled in but hidden.
     */
    @Override
    public void showSelectMode(Forum forum) {
        this.forum = forum;
        forumsFrame.setVisibility(View.GONE);
        communityFrame.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.click_to_select_community));
        tvTitle.setVisibility(View.VISIBLE);
        ivTitleArrow.setVisibility(View.VISIBLE);
        tvSubTitle.setText(getString(R.string.select_category));

        tvSubTitle.setVisibility(View.GONE);
        ivSubTitleArrow.setVisibility(View.GONE);

        tvSpacer.setVisibility(View.GONE);

        tvSelection.setText(getText(R.string.click_to_select_community));
        tvSelection.setVisibility(View.GONE);

        tvSubSelection.setText(getText(R.string.click_to_select_category));
        tvSubSelection.setVisibility(View.GONE);

        ivImage.setVisibility(View.VISIBLE);
        tvNext.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showCategoryMode(Forum forum) {

        this.forum = forum;
        Feed selectedFeed = forum.getAttachedFeed();
        Category selectedCategory = forum.getAttachedCategory();

        forumsFrame.setVisibility(View.VISIBLE);
        communityFrame.setVisibility(View.GONE);

        ivTitleArrow.setVisibility(View.GONE);
        ivSubTitleArrow.setVisibility(View.GONE);

        ivImage.setVisibility(View.GONE);
        tvTitle.setVisibility(View.GONE);
        tvSelection.setVisibility(View.GONE);

        tvSpacer.setVisibility(View.GONE);

        tvSubTitle.setVisibility(View.VISIBLE);
        tvSubTitle.setText(getString(R.string.select_category));

        // Without a feed, a forum with no category falls back to the prompt state. A forum that
        // already has a category shows that name with Next enabled and no image.
        if (selectedFeed == null) {
            ivImage.setVisibility(View.GONE);
            if (selectedCategory == null) {
                showSelectMode(forum);
            } else {
                tvSubSelection.setText(selectedCategory.getName());
                tvSubSelection.setVisibility(View.VISIBLE);
                tvNext.setVisibility(View.VISIBLE);
            }
        } else {
            // Loads the feed's group image through the small cache, resized to a thumbnailSize
            // square, with the feed's 64 thumb passed as the thumbnail.
            FrescoHelper.loadInto(ivImage)
                    .cache(ImageRequest.CacheChoice.SMALL)
                    .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                    .uri(selectedFeed.getLinkOptimized().groupImage)
                    .thumbnail(selectedFeed.getThumb64())
                    .load();
            ivImage.setVisibility(View.VISIBLE);

            // With a feed but no category, the subtitle stays visible as the way to open the list,
            // and Next remains invisible.
            if (selectedCategory == null) {
                tvNext.setVisibility(View.INVISIBLE);
                tvSubSelection.setVisibility(View.GONE);
            } else {
                // The general category is shown with its localized label rather than its own name,
                // matching how it appears in the list.
                if (selectedCategory.isFeedGeneral()) {
                    tvSubSelection.setText(getString(R.string.general_category));
                } else {
                    tvSubSelection.setText(selectedCategory.getName());
                }
                tvSubSelection.setVisibility(View.VISIBLE);
                tvNext.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void showCommunityMode(Forum forum) {
        this.forum = forum;
        forumsFrame.setVisibility(View.VISIBLE);
        communityFrame.setVisibility(View.GONE);

        ivTitleArrow.setVisibility(View.GONE);
        ivSubTitleArrow.setVisibility(View.GONE);

        ivImage.setVisibility(View.GONE);
        tvSpacer.setVisibility(View.GONE);
        tvSubTitle.setVisibility(View.GONE);
        tvSubSelection.setVisibility(View.GONE);

        tvTitle.setText(getString(R.string.select_community));
        tvTitle.setVisibility(View.VISIBLE);

        Feed selectedFeed = forum.getAttachedFeed();

        if (selectedFeed == null) {
            // With no feed attached, this state hands over to showSelectMode, which hides
            // forumsFrame again and shows the community prompt.
            showSelectMode(forum);
        } else {
            FrescoHelper.loadInto(ivImage)
                    .cache(ImageRequest.CacheChoice.SMALL)
                    .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                    .uri(selectedFeed.getLinkOptimized().groupImage)
                    .thumbnail(selectedFeed.getThumb64())
                    .load();

            ivImage.setVisibility(View.VISIBLE);
            tvSelection.setText(selectedFeed.getName());
            tvSelection.setVisibility(View.VISIBLE);

            tvNext.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void updateDropDownList(List<Category> mCategoryNames) {
        if (getLifecycleActivity() == null) {
            /* context can become null if view destroyed while query is running*/
            return;
        }
        // A null list leaves the current rows and index map in place.
        if (mCategoryNames == null) {
            return;
        }
        List<String> mDisplay = new ArrayList<>();
        List<Integer> mIndexes = new ArrayList<>();
        for (int idx = 0; idx < mCategoryNames.size(); idx++) {
            Category category = mCategoryNames.get(idx);
            if (category.isFeedGeneral()) {
                mDisplay.add(getString(R.string.general_category));
            } else {
                // Unnamed categories other than the general one are left out, and each row keeps
                // the index of its category in the input list; for example, input [A, null-name, B]
                // gives rows [A, B], and tapping B passes index 2.
                if (category.getName() == null) {
                    continue;
                }
                mDisplay.add(category.getName());
            }
            mIndexes.add(idx);
        }

        // The adapter and the index map are swapped together so that a row tap never uses indexes
        // from an older list.
        langAdapter = new ArrayAdapter<>(getLifecycleActivity(), R.layout.category_spinner_text, mDisplay);
        lvCategories.setAdapter(langAdapter);
        rowCategoryIndexes = mIndexes;

    }

}
