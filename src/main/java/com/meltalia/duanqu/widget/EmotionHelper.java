/*
 * Turns bracketed emotion codes into inline image spans and builds the grid from which the user
 * picks one. emotionIcons and emotionCodes are parallel: the drawable at position i is drawn for
 * the code at position i, so a grid click position can be passed straight to getEmotionSpan.
 * createEmotionGrid works out the spacing from the screen width and the width of one icon. It
 * hands that spacing to EmotionAdapter as cell padding and stores gridWidth as a side effect, so
 * getGridWidth returns 0 until a grid has been built.
 */
package com.meltalia.duanqu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AppState;

/**
 * 表情选择器辅助类
 */
public final class EmotionHelper {

	/**
	 * Drawables in the same order as emotionCodes; reordering or inserting in only one of the two
	 * arrays makes a code render as the wrong picture.
	 */
	static final int emotionIcons[] = {
			// 72个表情
			R.drawable.aixin, R.drawable.bianbian, R.drawable.bingqilin,
			R.drawable.caomeidangao, R.drawable.choudale, R.drawable.daikouzhao,
			R.drawable.daku, R.drawable.dangao, R.drawable.daxiao,
			R.drawable.dazhen, R.drawable.fanu, R.drawable.ganbei,
			R.drawable.guzhang, R.drawable.haipa, R.drawable.haixiu,
			R.drawable.hanbao, R.drawable.hanxiao, R.drawable.hanyan,
			R.drawable.huaixiao, R.drawable.huihua, R.drawable.jiezhi,
			R.drawable.jingkong, R.drawable.jingya, R.drawable.jirou,
			R.drawable.kafei, R.drawable.karaoke, R.drawable.keai,
			R.drawable.kulou, R.drawable.lanqiu, R.drawable.lenhan,
			R.drawable.liuhan, R.drawable.liulei, R.drawable.liwu,
			R.drawable.mianbao, R.drawable.mifan, R.drawable.nanguo,
			R.drawable.naonu, R.drawable.no, R.drawable.ok, R.drawable.paowen,
			R.drawable.pijiu, R.drawable.qiang, R.drawable.qingsong,
			R.drawable.qinqin, R.drawable.qinzui, R.drawable.quanjishou,
			R.drawable.quantou, R.drawable.ruo, R.drawable.se,
			R.drawable.shengli, R.drawable.shiwang, R.drawable.shiyanse,
			R.drawable.shui, R.drawable.shutiao, R.drawable.tangmian,
			R.drawable.tiaopi, R.drawable.tingge, R.drawable.tushetou,
			R.drawable.tuziwu, R.drawable.weiqu, R.drawable.wen,
			R.drawable.wuqu, R.drawable.xiangji, R.drawable.xiaomimi,
			R.drawable.xigua, R.drawable.xijierqi, R.drawable.xinsui,
			R.drawable.xinxinxiangyin, R.drawable.xiyan, R.drawable.yinxian,
			R.drawable.zhadan, R.drawable.zuqiu };
	static final String emotionCodes[] = { "[爱心]", "[便便]", "[冰淇淋]",
			"[草莓蛋糕]", "[糗大了]", "[戴口罩]", "[大哭]", "[蛋糕]", "[大笑]", "[打针]",
			"[发怒]", "[干杯]", "[鼓掌]", "[害怕]", "[害羞]", "[汉堡]", "[憨笑]",
			"[汗颜]", "[坏笑]", "[绘画]", "[钻戒]", "[惊恐]", "[惊讶]", "[肌肉]",
			"[咖啡]", "[卡拉OK]", "[可爱]", "[骷髅]", "[篮球]", "[冷汗]", "[流汗]",
			"[流泪]", "[礼物]", "[面包]", "[米饭]", "[难过]", "[恼怒]", "[NO]",
			"[OK]", "[抛吻]", "[啤酒]", "[强]", "[轻松]", "[亲亲]", "[亲嘴]",
			"[拳击手]", "[拳头]", "[弱]", "[色]", "[胜利]", "[失望]", "[使眼色]",
			"[睡]", "[薯条]", "[汤面]", "[调皮]", "[听歌]", "[吐舌头]", "[兔子舞]",
			"[委屈]", "[吻]", "[无趣]", "[相机]", "[笑眯眯]", "[西瓜]", "[喜极而泣]",
			"[心碎]", "[心心相印]", "[吸烟]", "[阴险]", "[炸弹]", "[足球]" };

	/**
	 * Written only by createEmotionGrid and shared by all callers, so the last grid built decides
	 * the value.
	 */
	public static int gridWidth = 0;
	// 表情格子占用的列数
	private static int columnCount = 6;
	/**
	 * Number of icon columns counted into gridWidth; it is set apart from columnCount and does not
	 * follow it.
	 */
	private static int edgeSlots = 4;
	// 表情格子的内部四周边距
	public static int itemPadding;

	private static volatile int cachedIndex = -1;

	/**
	 * Wraps one code in a single ImageSpan covering all its characters, so the view shows the
	 * picture while the underlying text keeps the code; an index outside emotionCodes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static SpannableString getEmotionSpan(Context context, int index) {
		String emotionCode = emotionCodes[index];
		// 创建emotion字符串
		SpannableString codeSpannable = new SpannableString(emotionCode);
		// 创建ImageSpan
		ImageSpan imageSpan = createEmotionImageSpan(context, index);
		// 设置ImageSpan
		codeSpannable.setSpan(imageSpan, 0, emotionCode.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return codeSpannable;
	}

	public static SpannableString getEmotionSpannable(Context context,
			CharSequence message) {
		SpannableString emotionText = null;
		if (message == null) {
			return null;
		}

		// Spans are set on this copy while the search reads the original message, so the caller's
		// text is left unchanged; a null message returns null instead of an empty span string.
		emotionText = new SpannableString(message);

		// 逐个表情代码查找所有出现位置，并替换为表情图片
		int size = emotionCodes.length;
		// Each code is searched for on its own, so every occurrence of every code gets its own
		// ImageSpan object.
		for (int i = 0; i < size; i++) {

			String emotionCode = emotionCodes[i];
			int startIndex = 0;
			while (startIndex >= 0) {
				startIndex = TextUtils.indexOf(message, emotionCode, startIndex);
				if (startIndex >= 0) {
					ImageSpan span = createEmotionImageSpan(context, i);
					emotionText.setSpan(span, startIndex, startIndex
							+ emotionCode.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Moving past the match keeps the same occurrence from being found again; once
					// indexOf returns -1 the while loop ends and the next code is tried.
					startIndex += emotionCode.length();
				}
			}
		}
		return emotionText;
	}

	private static ImageSpan createEmotionImageSpan(Context context, int index) {
		// 加载表情图标，并设置大小
		BitmapDrawable emotionIcon = null;
		// The cast expects the resource to load as a BitmapDrawable. setBounds to the intrinsic
		// size is needed because ImageSpan draws within the drawable's bounds, which would
		// otherwise be empty.
		emotionIcon = (BitmapDrawable) context.getResources().getDrawable(
				emotionIcons[index]);
		emotionIcon.setBounds(0, 0, emotionIcon.getIntrinsicWidth(),
				emotionIcon.getIntrinsicHeight());
		// 创建ImageSpan
		ImageSpan imageSpan = new ImageSpan(emotionIcon);
		return imageSpan;
	}

	// 创建输入表情选择面板
	public static GridView createEmotionGrid(Context context,
			AdapterView.OnItemClickListener listener) {
		itemPadding = (int) (8 * AppState.getScreenDensity(context));
		int screenWidth = AppState.getScreenWidth(context);
		// aixin is decoded only to measure one icon; the spacing assumes every icon has this
		// width.
		Bitmap emotionBmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.aixin);
		// Width left after six icons, split into two equal gaps per column. Example: a 720 px
		// screen and a 60 px icon give (720 - 360) / 12 = 30 px on each side.
		int eachSpace = (screenWidth - emotionBmp.getWidth() * columnCount)
				/ (columnCount * 2);
		GridView gridView = new GridView(context);
		gridView.setBackgroundColor(context.getResources().getColor(
				R.color.white));
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setGravity(Gravity.CENTER);
		gridView.setNumColumns(columnCount);
		gridView.setAdapter(new EmotionAdapter(context, eachSpace));
		gridView.setSelector(R.drawable.empty_bg);
		// Transparent
		gridView.setCacheColorHint(0x00000000);
		gridView.setScrollbarFadingEnabled(true);
		gridView.setOnItemClickListener(listener);
		// With the same numbers, 30 * 9 + 60 * 4 = 510 px, that is, four icons and nine gaps.
		gridWidth = eachSpace * (edgeSlots * 2 + 1) + emotionBmp.getWidth()
				* edgeSlots;
		return gridView;
	}

	public static int getGridWidth() {
		return gridWidth;
	}

	static final class EmotionAdapter extends BaseAdapter {

		private Context context;
		private int cellPadding;

		/**
		 * The second argument receives eachSpace from createEmotionGrid and becomes the padding
		 * around each icon.
		 */
		EmotionAdapter(Context context, int adBottomPadding) {

			this.context = context;
			this.cellPadding = adBottomPadding;
		}

		@Override
		public final int getCount() {
			return emotionIcons.length;
		}

		@Override
		public final Object getItem(int position) {
			// Returns the drawable resource id, boxed as an Integer.
			return emotionIcons[position];
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {

			ImageView iv = null;
			// 复用已有的视图
			if (convertView == null) {

				// 创建一个线性布局器，包裹表情图片
				LinearLayout layout = new LinearLayout(context);
				iv = new ImageView(context);
				// 处理四周边距
				LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				itemParams.leftMargin = 1;
				itemParams.bottomMargin = 1;
				layout.addView(iv, itemParams);
				// One pixel less padding on the left and bottom offsets the 1 px margins on those
				// sides, so each cell keeps the size it would have with even padding.
				iv.setPadding(cellPadding - 1, cellPadding, cellPadding,
						cellPadding - 1);

				// Background
				iv.setBackgroundResource(R.drawable.emotion_item_bg);

				// 处理高度宽度缩放比例
				iv.setAdjustViewBounds(false);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Store the ImageView
				layout.setTag(iv);
				convertView = layout;
			} else {
				iv = (ImageView) convertView.getTag();
			}

			iv.setImageResource(emotionIcons[position]);
			// 返回线性布局
			return convertView;
		}
	}
}
