/*
 * Shows a grid of boards on first login, fetches them from the API behind a loading indicator, and
 * passes the chosen board ids on to the interests screen. onCreate wires the grid adapter and
 * click listeners, shows loading, then sends the request; its success and error listeners each
 * take this activity. The activity registers itself with PentoApp on create and removes itself in
 * onStop only when finishing. Analytics page tracking starts in onResume and ends in onPause under
 * pageName.
 */
package com.mibedex.pento.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.BoardGridAdapter;
import com.mibedex.pento.api.ApiService;
import com.mibedex.pento.app.BaseActivity;
import com.mibedex.pento.app.PentoApp;
import com.mibedex.pento.view.LoadingController;
import com.mibedex.pento.view.LoadingType;

/**
 * 
 * 首次登陆选择分类页面
 * 
 */
public class InitialBoardsActivity extends BaseActivity implements View.OnClickListener {

	BoardGridAdapter boardAdapter;
	LoadingController loadingController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initial_boards);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.continue_text_view).setOnClickListener(this);
		GridView boardGridView = (GridView) findViewById(R.id.board_grid_view);
		boardAdapter = new BoardGridAdapter(this);
		boardGridView.setAdapter(boardAdapter);
		boardGridView.setOnItemClickListener(new BoardItemClickListener(this));
		loadingController = new LoadingController(this);
		loadingController.show(LoadingType.LOADING, R.string.loading);
		loadBoards();
		PentoApp.getInstance().addActivity(this);
	}
	
	private void loadBoards() {
		ApiService.getInstance().getInitialBoards(new LoadBoardsSuccessListener(this), new LoadBoardsErrorListener(this));
	}
	
	@Override
	protected void onDestroy() {
		if (loadingController != null) {
			loadingController.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				this.finish();
				break;
			case R.id.continue_text_view:
				// The adapter's selected ids string is forwarded as the "BoardIds" extra, which
				// InitialInterestsActivity reads in onCreate.
				String boardIds = boardAdapter.getSelectedBoardIds();
				Intent intent = new Intent(this, InitialInterestsActivity.class);
				intent.putExtra("BoardIds", boardIds);
				startActivity(intent);
				break;
		}
	}
	@Override
	protected void onStop() {
		// Removal happens only when finishing, so a stop caused by opening the interests screen
		// keeps this activity registered.
		if (this.isFinishing()) {
			PentoApp.getInstance().removeActivity(this);
		}
		super.onStop();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// pageName is set on every resume, and onPause reports the same name.
		pageName = getClass().getSimpleName();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
	}

}
