/*
 * Fetches the four sections of the discovery page (categories, today's picks, recommended users,
 * followed boards) into a DiscoveryResult, trimming each to a small fixed size. In coherent mode
 * the loaders call each other in that order, and a failed request still moves on to the next
 * section, so the boards loader always ends the load. Otherwise only the section named by the
 * container's type is fetched, and it ends the load itself. Along the way the EmptyHintLayout is
 * told when loading starts, finishes or fails, and DiscoveryCallback.onResult signals the end.
 */
package com.mibedex.pento.dataprovider;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mibedex.pento.app.PentoApp;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.CategoryModel;
import com.mibedex.pento.model.DiscoveryResult;
import com.mibedex.pento.model.EditColumnModel;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.RootModels;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.view.EmptyHintLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发现页数据生成与清洗
 * 
 */
public class DiscoveryDataProvider {
	
	/**
	 * The status view told when a load starts, finishes, fails or is cancelled. On finish and fail
	 * it receives container.getTotalSize().
	 */
	private EmptyHintLayout mEmptyLayout;
	
	/**
	 * A shared Gson instance reused to parse every section's reply into RootModels of the matching
	 * type.
	 */
	private Gson mGson = new Gson();
	
	private static final String TAG = DiscoveryDataProvider.class.getSimpleName();
	/**
	 * 今日推荐
	 */
	private static final int MAX_TODAY = 6;
	/**
	 * 推荐达人
	 */
	private static final int MAX_USERS = 6;
	/**
	 * 我的画板
	 */
	private static final int MAX_BOARD = 6;
	/**
	 * 我的画板文件
	 */
	private File mBoards = new File(PentoApp.getInstance().getFilesDir(), "Boards.txt");
	public DiscoveryDataProvider(EmptyHintLayout emptyLayout) {
		this.mEmptyLayout = emptyLayout;
	}
	
	/**
	 * 发现页四类核心数据加载
	 * 
	 * @param container 容器
	 * @param callback 回调接口
	 */
	public void loadData(final DiscoveryResult container,
			final DiscoveryCallback callback) {
		// With a null container or callback nothing is loaded and the callback is never called.
		if (container != null && callback != null) {
			// Coherent mode starts the fixed chain at categories. Without needLoading, the status
			// view gets a cancel instead of a start.
			if (container.isCoherent()) {
				if (container.isNeedLoading()) {
					mEmptyLayout.onRefreshStart();
				} else {
					mEmptyLayout.onRefreshCancel();
				}
				loadCategory(container, callback);
				return;
			}
			// A non-coherent container without a type is ignored, so neither the view nor the
			// callback hears anything.
			if (container.getType() == null) {
				return;
			}
			if (container.isNeedLoading()) {
				mEmptyLayout.onRefreshStart();
			}
			// Single-section mode: only the named section is fetched, and its loader ends the load
			// because the container is not coherent.
			switch (container.getType()) {
			case CATEGORY:
				loadCategory(container, callback);
				break;
			case TODAY:
				loadToday(container, callback);
				break;
			case USERS:
				loadUsers(container, callback);
				break;
			case BOARDS:
				loadBoards(container, callback);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 加载发现页-兴趣标签数据
	 * 
	 * @param container 容器
	 * @param callback 回调接口
	 */
	private void loadCategory(final DiscoveryResult container,
			final DiscoveryCallback callback) {
		PentoService.getInstance().discoveryCategory(new Response.Listener<JsonObject>() {
			@Override
			public void onResponse(JsonObject response) {
				RootModels<CategoryModel> model = mGson.fromJson(
						response.toString(),
						new TypeToken<RootModels<CategoryModel>>() {}
								.getType());
				container.setCategory(model);
				// In coherent mode the chain moves on to today's picks. Otherwise this
				// single-section load ends here with the status view and the callback.
				if (container.isCoherent()) {
					loadToday(container, callback);
				} else {
					if (container.isNeedLoading()) {
						mEmptyLayout.onRefreshFinish(container.getTotalSize());
					}
					callback.onResult();
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed section does not stop the chain. The category section is simply left
				// unset, and coherent mode still reaches the later sections and the final
				// callback.
				if (container.isCoherent()) {
					loadToday(container, callback);
				} else {
					if (container.isNeedLoading()) {
						mEmptyLayout.onRefreshFail(container.getTotalSize());
					}
					callback.onResult();
				}
			}
		});
	}
	/**
	 * 加载发现页-今日推荐数据
	 * 
	 * @param container 容器
	 * @param callback 回调接口
	 */
	private void loadToday(final DiscoveryResult container,
			final DiscoveryCallback callback) {
		PentoService.getInstance().discoveryToday(new Response.Listener<JsonObject>() {
			@Override
			public void onResponse(JsonObject response) {
				RootModels<BoardModel> model = mGson.fromJson(
						response.toString(),
						new TypeToken<RootModels<BoardModel>>() {}
								.getType());
				// Today's picks are capped and wrapped before they are stored, so the container
				// never receives more than MAX_TODAY of them.
				container.setToday(limitToday(model));
				if (container.isCoherent()) {
					loadUsers(container, callback);
				} else {
					if (container.isNeedLoading()) {
						mEmptyLayout.onRefreshFinish(container.getTotalSize());
					}
					callback.onResult();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (container.isCoherent()) {
					loadUsers(container, callback);
				} else {
					if (container.isNeedLoading()) {
						mEmptyLayout.onRefreshFail(container.getTotalSize());
					}
					callback.onResult();
				}
			}
		});
	}
	
	/**
	 * 限定今日推荐item个数为6
	 * 同时转换为统一的MixModel类型
	 * 
	 * @param model
	 */
	private List<MixBaseModel> limitToday(RootModels<BoardModel> model) {
		// Returns null, not an empty list, when the reply is missing or has no items. For example,
		// 9 boards yield the first 6 wrapped as BOARD-type MixBaseModel, and 4 boards yield all 4.
		List<MixBaseModel> mixModel = null;
		if (model != null && model.getData() != null
				&& !model.getData().isEmpty()) {
			mixModel = new ArrayList<>();
			if (model.getData().size() <= MAX_TODAY) {
				for (BoardModel item : model.getData()) {
					mixModel.add(new MixBaseModel(item, item.type, MixBaseModel.MixModelType.BOARD));
				}
			} else {
				for (int index = 0; index < MAX_TODAY; index ++) {
					BoardModel item = model.getData().get(index);
					mixModel.add(new MixBaseModel(item, item.type, MixBaseModel.MixModelType.BOARD));
				}
			}
		}
		return mixModel;
	}
	
	/**
	 * 加载发现页-推荐达人数据
	 * 
	 * @param container 容器
	 * @param callback 回调接口
	 */
	private void loadUsers(final DiscoveryResult container,
			final DiscoveryCallback callback) {
		PentoService.getInstance().discoveryUsers(new Response.Listener<JsonObject>() {

			@Override
			public void onResponse(JsonObject response) {
				RootModels<UserModel> model = mGson.fromJson(
						response.toString(),
						new TypeToken<RootModels<UserModel>>() {}
								.getType());
				// If the reply had no data, disposeUserData stores nothing and the container's
				// users stay as they were.
				disposeUserData(container, model);
				if (container.isCoherent()) {
					loadBoards(container, callback);
				} else {
					if (container.isNeedLoading()) {
						mEmptyLayout.onRefreshFinish(container.getTotalSize());
					}
					callback.onResult();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (container.isCoherent()) {
					loadBoards(container, callback);
				} else {
					if (container.isNeedLoading()) {
						mEmptyLayout.onRefreshFail(container.getTotalSize());
					}
					callback.onResult();
				}
			}
		});
	}

	/**
	 * 清洗推荐达人数据
	 * 
	 * @param container
	 * @param models
	 */
	private void disposeUserData(DiscoveryResult container,
			RootModels<UserModel> models) {
		// The list is cut in place with setData, so models itself loses the extra entries: 10
		// users leave entries 0 to 5.
		if (container != null && models != null && models.getData() != null) {
			if (models.getData().size() <= MAX_USERS) {
				container.setUsers(models);
			} else {
				List<UserModel> temp = new ArrayList<>();
				for (int index = 0; index < MAX_USERS; index ++) {
					temp.add(models.getData().get(index));
				}
				models.setData(temp);
				container.setUsers(models);
			}
		}
	}
	/**
	 * 加载发现页-我关注的画板数据
	 * 
	 * @param container 容器
	 * @param callback 回调接口
	 */
	private void loadBoards(final DiscoveryResult container,
			final DiscoveryCallback callback) {
		PentoService.getInstance().discoveryBoards(new Response.Listener<JsonObject>() {
			@Override
			public void onResponse(JsonObject response) {
				// The raw response is saved to the app's own storage before parsing.
				PentoUtils.writeJson(response.toString(), mBoards);
				// Parsing and cleaning happen after the write, so the file holds the full reply,
				// including deleted and private boards.
				RootModels<EditColumnModel> model = mGson.fromJson(
						response.toString(),
						new TypeToken<RootModels<EditColumnModel>>() {}.getType());
				disposeEditColumnData(model);
				// A failed parse stores null boards rather than an empty list.
				container.setBoards(model == null ? null : model.getData());
				// Boards is the last step in every mode. Here the callback runs before the status
				// view is told the load finished.
				callback.onResult();
				if (container.isNeedLoading()) {
					mEmptyLayout.onRefreshFinish(container.getTotalSize());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure in this section has no next step, so it reports the failure and ends
				// the load.
				if (container.isNeedLoading()) {
					mEmptyLayout.onRefreshFail(container.getTotalSize());
				}
				callback.onResult();
			}
		});
	}
	/**
	 * 清洗我关注的画板数据
	 * 
	 * @param model
	 */
	private void disposeEditColumnData(RootModels<EditColumnModel> model) {
		// There is nothing to clean for a null or empty reply. Otherwise each column's board list
		// is filtered and capped in place.
		if (model == null || model.getData() == null
				|| model.getData().isEmpty()) {
			return;
		}
		List<EditColumnModel> data = model.getData();
		for (EditColumnModel item : data) {
			disposeBoard(item);
		}
	}
	
	
	private void disposeBoard(EditColumnModel model){
		if(model == null || model.getBoards() == null || model.getBoards().isEmpty()){
			return;
		}
		// Keeps only boards that are not deleted and have is_private equal to 0. For example, 8
		// boards with one deleted and one private leave 6, and limitBoard then keeps at most
		// MAX_BOARD of them.
		List<BoardModel> newBoard = new ArrayList<>();
		for (BoardModel board : model.getBoards()) {
			if(!board.isDelete() && board.is_private == 0){
				newBoard.add(board);
			}
		}
		Log.e(TAG , String.valueOf(newBoard.size()));
		
		limitBoard(model , newBoard);
		
	}
	
	private void limitBoard(EditColumnModel model , List<BoardModel> boards) {
		if (model != null) {
			// The filtered list replaces the column's boards even when nothing is cut, so the
			// filtering takes effect in every case.
			if (boards.size() <= MAX_BOARD) {
				model.setBoards(boards);
			} else {
				List<BoardModel> temp = new ArrayList<>();
				for (int index = 0; index < MAX_BOARD; index ++) {
					temp.add(boards.get(index));
				}
				model.setBoards(temp);
			}
		}
	}
	
	/**
	 * Called once the requested section, or the whole chain in coherent mode, has settled, whether
	 * its requests succeeded or failed.
	 */
	public interface DiscoveryCallback {
		public void onResult();
	}
	
}
