/*
 * Routes taps on recommended content to the right screen and pulls plain pin entries out of
 * recommendation lists. clickTopic branches on the topic's type string. A pin opens a detail view.
 * A board opens either a custom topic page or a normal board page, depending on the subscription
 * flag. A url topic goes to clickTopicByUrl, which navigates in-app for the topic scheme and
 * otherwise hands off to startBrowser.
 */
package com.mibedex.pento.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.dataprovider.BaseDataProvider;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.RecommendModel;
import com.mibedex.pento.model.RecommendTopicModel;

import java.util.ArrayList;
import java.util.List;

public class PentoRecommendUtils {
	/**
	 * A null topic, an unknown type, or a board subscription value other than 0 or 1 leads to no
	 * navigation. In list mode the pin must be found in dataProvider's models; if getPinIndex
	 * returns -1, the tap is ignored.
	 */
	public static void clickTopic(HomeActivity activity, BaseDataProvider dataProvider,
			RecommendTopicModel topicModel, boolean isAloneMode, boolean isBanner) {
		if (topicModel != null) {
			if ("pin".equals(topicModel.getType())) {
				PinModel pinModel = (PinModel) topicModel.getValue_object();
				//单个pin大图模式
				if (isAloneMode) {
					activity.getFragmentNavManager().toPinDetailsFragment(pinModel);
				} else {
					//计算pin在数据列表中的下标
					int index = getPinIndex(dataProvider, pinModel);
					if (index != -1) {
						activity.getFragmentNavManager().toPinDetailsFragment(dataProvider.getDataProviderKey(),
								index, -1);
					}
				}
			} else if ("board".equals(topicModel.getType())) {
				if (topicModel.getSubscription() == 0) {
					//进入定制Topic
					activity.getFragmentNavManager().toTopicBoardDetailsFragment(topicModel, isBanner);
				} else if (topicModel.getSubscription() == 1) {
					//进入普通的Board详情页
					activity.getFragmentNavManager().toBoardDetailsFragment((BoardModel) topicModel.getValue_object());
				}
			} else if ("url".equals(topicModel.getType())) {
				clickTopicByUrl(activity, topicModel);
			}
		}
	}

	/**
	 * Linear scan that returns the first position holding a PIN-typed entry with the same id; e.g.
	 * models [board, pin id 7, pin id 9] with pin id 9 give 2. Returns -1 for a null pin, a null
	 * or empty list, or no match.
	 */
	public static int getPinIndex(BaseDataProvider dataProvider, PinModel pinModel) {
		if (pinModel == null) {
			return -1;
		}
		List<MixBaseModel> datas = dataProvider.getMixModels();
		if (datas == null || datas.isEmpty()) {
			return -1;
		}
		int size = datas.size();
		for (int index = 0; index < size; index++) {
			if (datas.get(index).mixModelType == MixBaseModel.MixModelType.PIN
					&& datas.get(index).model != null && datas.get(index).model.id == pinModel.id) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * With scheme topic, host recommend opens the daily recommendation screen, and any other host,
	 * editorhotpin included, opens a single custom topic. Any other scheme, such as http, goes to
	 * the external browser. An empty URL does nothing.
	 */
	public static void clickTopicByUrl(HomeActivity homeActivity, RecommendTopicModel<String> topicModel) {
		if (topicModel != null && "url".equals(topicModel.getType())) {
			String url = topicModel.getValue_object();
			if (!TextUtils.isEmpty(url)) {
				Uri uri = Uri.parse(url);
				String schema = uri.getScheme();
				String host = uri.getHost();
				if ("topic".equals(schema)) {
					switch (host) {
						//今日推荐
						case "recommend":
							homeActivity.getFragmentNavManager().toMasterRecommendFragment(topicModel);
							break;
						case "editorhotpin":
						default:
							//单个定制Topic
							homeActivity.getFragmentNavManager().toCustomTopic(topicModel);
							break;
					}
				} else {
					//http 自定义用浏览器打开url
					startBrowser(homeActivity, topicModel.getValue_object());
				}
			}
		}
	}

	/**
	 * The raw string is first passed through PentoUtils.extractUrl and trimmed. An empty result
	 * starts nothing; otherwise an ACTION_VIEW intent lets the system choose the app that opens
	 * it.
	 */
	public static void startBrowser(HomeActivity homeActivity, String url) {
		String realUrl = PentoUtils.extractUrl(url);
		if (!TextUtils.isEmpty(realUrl)) {
			realUrl = realUrl.trim();
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(realUrl);
			intent.setData(content_url);
			homeActivity.startActivity(intent);
		}
	}

	/**
	 * 获取今日推荐数据中单独的PIN数据
	 */
	@SuppressWarnings({ "unchecked" })
    public static List<MixBaseModel> obtainBaseModel(List<MixBaseModel> baseModels) {
		// Returns null for null or empty input, but an empty list when nothing qualifies. Only
		// PENTO_RECOMMEND entries are read. A pin recommendation is rewrapped as a PIN entry, and
		// a topic recommendation only when its own type is pin; e.g. [pin A, board topic, pin
		// topic B, plain PIN C] yields [A, B], in input order.
		if (baseModels == null || baseModels.isEmpty()) {
			return null;
		} 
		List<MixBaseModel> recommendPinModels = new ArrayList();
		
		for (MixBaseModel pentoRecommendModel : baseModels) {
			if (pentoRecommendModel == null || pentoRecommendModel.model == null || pentoRecommendModel.mixModelType != MixBaseModel.MixModelType.PENTO_RECOMMEND) {
				continue;
			}
			RecommendModel recommendModel = (RecommendModel) pentoRecommendModel.model;
			if ("pin".equals(recommendModel.getType())) {
				recommendPinModels.add(new MixBaseModel((PinModel) recommendModel.getData(), recommendModel.getType(), MixBaseModel.MixModelType.PIN));
			} else if ("topic".equals(recommendModel.getType())) {
				RecommendTopicModel recommendTopicModel = (RecommendTopicModel) recommendModel.getData();
				if ("pin".equals(recommendTopicModel.getType())) {
					recommendPinModels.add(new MixBaseModel((PinModel) recommendTopicModel.getValue_object(), "pin", MixBaseModel.MixModelType.PIN));
				}
			}
		}
		return recommendPinModels;
	}
}
