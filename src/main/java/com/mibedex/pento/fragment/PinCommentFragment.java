/*
 * Shows the comments of a pin in a swipe-back panel: up to five classic comments plus a paged list
 * of common comments, both fetched through PentoService with Volley listeners and handed to
 * PinDetailsCommentAdapter. onCreateView builds the views and posts a delayed handler message,
 * which enables the swipe gesture and makes the first refresh. Scrolling to the bottom calls
 * commentLoadMore, which appends the next page from commonCommentOffset. The adapter calls back
 * here for likes, replies and user taps. A CommentEvent on the bus for the same pin reloads the
 * list, which is why the fragment is registered on the bus from onCreate to onDestroy.
 */
package com.mibedex.pento.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.PinDetailsCommentAdapter;
import com.mibedex.pento.app.WriteCommentActivity;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.CommentEvent;
import com.mibedex.pento.model.BaseModel;
import com.mibedex.pento.model.CommentModel;
import com.mibedex.pento.model.CommentType;
import com.mibedex.pento.model.EmptyHint;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.L;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.view.EmptyHintLayout;
import com.mibedex.pento.view.LoadingDialog;

import java.util.List;

public class PinCommentFragment extends BaseFragment implements
		View.OnClickListener, PinDetailsCommentAdapter.CommentAdapterListener {
	/**
	 * Used as the page name for the MobclickAgent page start and end calls.
	 */
	private static final String TAG = "PinCommentFragment";
	LoadingDialog mLoadingDialog;
	private PinModel mPinModel;
	private PinDetailsCommentAdapter mCommentAdapter;
	/**
	 * Holds only the most recently fetched page of common comments, since commentLoadMore replaces
	 * it with each new page; its size drives the offset and bNoMore.
	 */
	private List<CommentModel> commentList;
	private List<CommentModel> classicCommentList;
	/**
	 * Set once a page returns fewer than 8 comments; it stops further load-more calls until a
	 * refresh fetches a full page again.
	 */
	private boolean bNoMore;

	/**
	 * The start indexes hold the visible range from the current onScroll call; the end indexes
	 * keep the previous call's range, so comparing them shows that the list moved down.
	 */
	private int startFirstItemIndex, startLastItemIndex;
	private int endFirstItemIndex, endLastItemIndex;
	private int mScrollState;// user's scroll state

	private EmptyHintLayout mEmptyLayout;// 空View提示

	/**
	 * Count of common comments already loaded, sent as the offset of the next page; for example a
	 * full first page of 8 followed by another page of 8 gives 16.
	 */
	int commonCommentOffset = 0;// 普通评论的偏移量

	/**
	 * Message 0x7fffffff arrives 500 ms after onCreateView; it allows finishing, turns the swipe
	 * gesture back on and makes the first refresh with the loading hint. Other messages return
	 * false and are not handled here.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0x7fffffff) {
				isAllowFinish = true;
				swipeRightBackLayout.setEnableGesture(true);// 打开滑动手势
				refreshComment(true);
				return true;
			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "pin" argument must be present, because every request below reads mPinModel.id.
		mPinModel = (PinModel) getArguments().getSerializable("pin");
		BusProvider.getInstance().register(this);
		mLoadingDialog = new LoadingDialog(home);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pin_details_comment_right,
				null);

		(home).getSlidingMenu().setSlidingEnabled(false);
		// The inflated layout becomes the content of swipeRightBackLayout, so the view lookups
		// below go through that layout and it is what this method returns.
		swipeRightBackLayout.setContentView(rootView);
		mEmptyLayout = (EmptyHintLayout) swipeRightBackLayout
				.findViewById(R.id.ehl_comment_empty_layout);
		// obtainHint returns null once the fragment is detached, because getString needs an
		// attached fragment.
		mEmptyLayout.setOnEmptyHintListener(new EmptyHintLayout.OnEmptyHintListener() {

			@Override
			public int obtainCount() {
				return 0;
			}

			@Override
			public EmptyHint obtainHint() {
				if (!isAdded()) {
					return null;
				}
				return EmptyHint.custom().setDisplay(true)
						.setEmptyInfo(getString(R.string.comment_empty))
						.build();
			}

			@Override
			public void againRequest() {
				refreshComment(true);
			}
		});
		ListView mCommentListView = (ListView) swipeRightBackLayout
				.findViewById(R.id.comment_content);
		// The adapter starts empty; classic and common comments reach it separately through
		// setClassicComments and setCommonComments.
		mCommentAdapter = new PinDetailsCommentAdapter(home, null, null);
		mCommentAdapter.setCommentCallBack(PinCommentFragment.this);

		mCommentListView.setAdapter(mCommentAdapter);
		mCommentListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

				startFirstItemIndex = firstVisibleItem;
				// Example: first visible 3 with 5 visible items gives a last index of 7.
				startLastItemIndex = firstVisibleItem + visibleItemCount - 1;

				// Loads more only when the last visible index grew since the previous callback,
				// that previous index is above 0 (which skips the first layout pass), and the last
				// row is the final item; for example first 2, 8 visible and 10 in total triggers
				// it.
				if (endLastItemIndex < startLastItemIndex) {
					if (endLastItemIndex > 0
							&& totalItemCount == firstVisibleItem
							+ visibleItemCount
							&& mScrollState != -1) {
						if (!bNoMore) {
							commentLoadMore();// 加载下一页
						}

					}
				}

				endFirstItemIndex = startFirstItemIndex;
				endLastItemIndex = startLastItemIndex;

			}
		});

		swipeRightBackLayout.findViewById(R.id.comment_back).setOnClickListener(this);
		swipeRightBackLayout.findViewById(R.id.reply_btn).setOnClickListener(this);

		// The first load and the gesture enabling both wait 500 ms in the handler.
		mHandler.sendEmptyMessageDelayed(0x7fffffff, 500);

		return swipeRightBackLayout;
	}

	@Override
	public void onDestroy() {
		if (mLoadingDialog != null) {
			mLoadingDialog.forceDismiss();
		}
		BusProvider.getInstance().unregister(this);

		if (commentList != null) {
			commentList.clear();
		}

		if (classicCommentList != null) {
			classicCommentList.clear();
		}

		if (mCommentAdapter != null) {
			mCommentAdapter.notifyDataSetChanged();
		}
		L.d("FragmentDestroy", getClass().getSimpleName()
				+ ": onDestroy");
		super.onDestroy();
	}

	/**
	 * Sends two independent requests whose responses can arrive in either order; only the
	 * common-comment request drives the empty layout's finish or fail state. needLoading is false
	 * when a CommentEvent triggers the refresh, so no loading hint is shown.
	 */
	public void refreshComment(boolean needLoading) {
		if (mEmptyLayout != null && needLoading) {
			mEmptyLayout.onRefreshStart();
		}

		// 精彩回复
		PentoService
				.getInstance()
				.getClassicComment(
						"" + mPinModel.id,
						"0",
						new Response.Listener<JsonObject>() {

							@Override
							public void onResponse(JsonObject response) {
								classicCommentList = ResultJsonParser
										.parseClassicCommentsJson(response);
								// A null parse result leaves the adapter's previous classic list
								// in place; a longer list is cut to its first five entries.
								if (classicCommentList != null) {
									if (classicCommentList.size() > 5) {
										classicCommentList = classicCommentList
												.subList(0, 5);
									}

									mCommentAdapter
											.setClassicComments(classicCommentList);
									mCommentAdapter.notifyDataSetChanged();
								}
							}
						},
						new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {

							}
						}).setTag(this);

		// 最新评论
		commonCommentOffset = 0;
		PentoService.getInstance()
				.getComment("" + mPinModel.id, "" + commonCommentOffset,
						new Response.Listener<JsonObject>() {

							@Override
							public void onResponse(JsonObject response) {
								commentList = ResultJsonParser
										.parseCommonCommentsJson(response);
								mCommentAdapter
										.setCommonComments(commentList);
								mCommentAdapter.notifyDataSetChanged();
								commonCommentOffset = commentList.size();
								// A page of fewer than 8 means no more pages; for example 5
								// returned sets the offset to 5 and bNoMore to true.
								bNoMore = commentList.size() < 8 ? true : false;
								if (mEmptyLayout != null) {
									mEmptyLayout.onRefreshFinish(mCommentAdapter.getCount());
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								if (mEmptyLayout != null) {
									mEmptyLayout.onRefreshFail(mCommentAdapter.getCount());
								}

							}
						}).setTag(this);
	}

	/**
	 * Appends the page that starts at commonCommentOffset without any loading hint; errors are
	 * ignored and bNoMore stays unchanged, so the next scroll to the bottom can try again.
	 */
	public void commentLoadMore() {
		PentoService.getInstance()
				.getComment("" + mPinModel.id, "" + commonCommentOffset,
						new Response.Listener<JsonObject>() {

							@Override
							public void onResponse(JsonObject response) {
								commentList = ResultJsonParser
										.parseCommonCommentsJson(response);
								mCommentAdapter
										.addCommonComments(commentList);
								mCommentAdapter.notifyDataSetChanged();
								// Example: offset 8 with a new page of 8 gives 16 and more pages;
								// a page of 3 gives 11 and stops further loading.
								commonCommentOffset = commonCommentOffset + commentList.size();
								bNoMore = commentList.size() < 8 ? true : false;
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {

							}
						}).setTag(this);
	}

	/**
	 * Acts only when the comment is not yet liked: the count is raised and shown before the
	 * request; an ok response replaces it with the server's count, while a failed response or an
	 * error undoes the local increment. There is no unlike path.
	 */
	@Override
	public void onUserLike(final TextView userLikeText,
						   final CommentModel commentModel) {
		if (!commentModel.is_like) {
			commentModel.total_like_count += 1;
			userLikeText.setText("" + commentModel.total_like_count);
			commentModel.is_like = true;
			PentoService.getInstance().commentUserLike(
					"" + commentModel.id,
					new Response.Listener<JsonObject>() {
						@Override
						public void onResponse(JsonObject response) {
							if (response.get("ok").getAsBoolean()) {
								commentModel.total_like_count = response.get(
										"data").getAsInt();
								userLikeText.setText(""
										+ commentModel.total_like_count);
								commentModel.is_like = true;
							} else {
								commentModel.total_like_count -= 1;
								userLikeText.setText(""
										+ commentModel.total_like_count);
								commentModel.is_like = false;
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							commentModel.total_like_count -= 1;
							userLikeText
									.setText("" + commentModel.total_like_count);
							commentModel.is_like = false;
						}
					}).setTag(this);
		}
	}

	@Override
	public void onReply(CommentModel commentModel) {
		startWriteCommentActivity(commentModel);
	}

	/**
	 * Shows the loading dialog while the user is looked up by nickname; a null parse result or an
	 * error both end with the not-found message containing the name, and success opens that user's
	 * center.
	 */
	@Override
	public void onClickUserName(final String userName) {
		final Resources res = home.getResources();
		mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, R.string.loading);
		PentoService.getInstance().showUserByNick(userName,
				new Response.Listener<JsonObject>() {
					@Override
					public void onResponse(JsonObject response) {
						final UserModel user = ResultJsonParser.parseUserJson(response);
						if (user == null) {
							mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL
									, String.format(res.getString(R.string.alert_tip_user_not_found)
											, userName), null);
						} else {
							mLoadingDialog.dismiss();
							mFragmentNavManager.toUserCenter(user, false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL
								, String.format(res.getString(R.string.alert_tip_user_not_found), userName), null);
					}
				}).setTag(this);
	}

	@Override
	public void onClickUser(CommentModel commentModel) {
		if (commentModel != null)
			clickUser(commentModel.user);
	}

	private void clickUser(UserModel user) {
		if (user != null) {
			mFragmentNavManager.toUserCenter(user,false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_back:
			swipeRightBackLayout.scrollToFinish();
			break;
		case R.id.reply_btn:
			startWriteCommentActivity(mPinModel);
			break;
		}
	}

	@Subscribe
	public void onCommentEvent(CommentEvent commentEvent) {
		if (commentEvent.comment != null
				&& !TextUtils.isEmpty(commentEvent.comment.pin_id)) {
			// pin_id is a string and must hold a number, because Long.valueOf throws on other
			// text.
			long pinId = Long.valueOf(commentEvent.comment.pin_id);
			// The comparison uses the parent pin when mPinModel.pin is set, so comments on either
			// pin refresh this list.
			PinModel relativePin = mPinModel.pin != null ? mPinModel.pin
					: mPinModel;
			if (relativePin.id == pinId) {
				refreshComment(false);
			}

		}
	}

	/**
	 * A CommentModel opens a reply to that comment under the "Comment" key, and a PinModel opens a
	 * reply to the pin under the "pin" key. The type is passed as an ordinal, so
	 * WriteCommentActivity must read it with the same CommentType order. Any other model gets an
	 * empty bundle, and a null model does nothing.
	 */
	private void startWriteCommentActivity(BaseModel model) {

		if (model != null) {
			Intent intent = new Intent(home, WriteCommentActivity.class);
			Bundle bundle = new Bundle();
			if (model instanceof CommentModel) {
				bundle.putSerializable("Comment", (CommentModel) model);
				bundle.putInt("CommentType", CommentType.REPLY_COMMENT.ordinal());
			} else if (model instanceof PinModel) {
				bundle.putSerializable("pin", (PinModel) model);
				bundle.putInt("CommentType", CommentType.REPLY_PIN.ordinal());
			}

			intent.putExtras(bundle);
			this.home.startActivity(intent);
			this.home.overridePendingTransition(R.anim.slide_to_up, 0);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause must stay paired for each visible period of
		// the page.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

}
