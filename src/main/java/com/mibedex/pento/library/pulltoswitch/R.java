package com.mibedex.pento.library.pulltoswitch;

public final class R {
	public static final class attr {
		/**
		 * indicates whether the drawable should be displayed when idle.
		 */
		public static final int ptsDrawable = 0x7f0100bc;
		/** indicates whether the drawable should be displayed at the bottom */
		public static final int ptsDrawableBottom = 0x7f0100c0;
		/** indicates whether the drawable should be displayed at the end */
		public static final int ptsDrawableEnd = 0x7f0100be;
		/** indicates whether the drawable should be displayed at the start */
		public static final int ptsDrawableStart = 0x7f0100bd;
		/** indicates whether the drawable should be displayed at the top */
		public static final int ptsDrawableTop = 0x7f0100bf;
		public static final int ptsHeaderTipsAppearance = 0x7f0100c2;
		public static final int ptsHeaderTipsColor = 0x7f0100b9;
		public static final int ptsHeaderTitleAppearance = 0x7f0100c3;
		public static final int ptsHeaderTitleColor = 0x7f0100ba;
		/**
		 * indicates that pull-todeo-able is enabled, and which start/end
		 * sides to enable for
		 */
		public static final int ptsMode = 0x7f0100bb;
		/** indicates whether pull-todo should produce a release effect */
		public static final int ptsOverScroll = 0x7f0100c1;
		/**
		 * indicates the expected drawable for the switching state, if you use
		 * one.
		 */
		public static final int ptsSwitchBackground = 0x7f0100b8;
		/**
		 * indicates the expected color for the switchableView, if you use one.
		 */
		public static final int ptsSwitchableViewBackground = 0x7f0100b7;
	}
	public static final class color {
		public static final int top_background_color = 0x7f070075;
		public static final int top_text_color_blue = 0x7f070078;
	}
	public static final class dimen {
		public static final int header_footer_left_right_padding = 0x7f080045;
		public static final int header_footer_top_bottom_padding = 0x7f080046;
		public static final int indicator_corner_radius = 0x7f080047;
		public static final int indicator_internal_padding = 0x7f080048;
		public static final int indicator_right_padding = 0x7f080049;
	}
	public static final class drawable {
		public static final int default_ptr_flip = 0x7f02012b;
		public static final int default_ptr_rotate = 0x7f02012c;
		public static final int indicator_arrow = 0x7f020183;
	}
	public static final class id {
		public static final int both = 0x7f090025;
		public static final int disabled = 0x7f090026;
		public static final int fl_inner = 0x7f09025b;
		public static final int inner_parent = 0x7f090260;
		public static final int left_symbol = 0x7f090262;
		public static final int manualOnly = 0x7f090027;
		public static final int pullDownFromTop = 0x7f090028;
		public static final int pullFromEnd = 0x7f090029;
		public static final int pullFromStart = 0x7f09002a;
		public static final int pullUpFromBottom = 0x7f09002b;
		public static final int pull_to_switch_header_title = 0x7f090263;
		public static final int pull_to_switch_image = 0x7f090261;
		public static final int right_symbol = 0x7f090264;
		public static final int scrollview = 0x7f09000a;
	}
	public static final class layout {
		public static final int pull_to_switch_header_vertical = 0x7f03008f;
	}
	public static final class string {
		public static final int left_symbol = 0x7f0b007a;
		public static final int pull_to_switch_from_bottom_pull_tips = 0x7f0b00ab;
		public static final int pull_to_switch_from_top_pull_tips = 0x7f0b00ac;
		public static final int right_symbol = 0x7f0b00bc;
	}
	public static final class styleable {
		/**
		 * Attributes that can be used with a PullToSwitch family.
		 * <p>
		 * Includes the following attributes:
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #PullToSwitch_ptsSwitchableViewBackground com.xuning.pento:ptsSwitchableViewBackground}</code>
		 * </td><td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #PullToSwitch_ptsSwitchBackground com.xuning.pento:ptsSwitchBackground}</code>
		 * </td><td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #PullToSwitch_ptsHeaderTipsColor com.xuning.pento:ptsHeaderTipsColor}</code>
		 * </td><td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #PullToSwitch_ptsHeaderTitleColor com.xuning.pento:ptsHeaderTitleColor}</code>
		 * </td><td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #PullToSwitch_ptsMode com.xuning.pento:ptsMode}</code>
		 * </td><td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #PullToSwitch_ptsDrawable com.xuning.pento:ptsDrawable}</code>
		 * </td><td>indicates whether the drawable should be displayed when
		 * idle.</td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #PullToSwitch_ptsDrawableStart com.xuning.pento:ptsDrawableStart}</code>
		 * </td><td>indicates whether the drawable should be displayed at the
		 * start</td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #PullToSwitch_ptsDrawableEnd com.xuning.pento:ptsDrawableEnd}</code>
		 * </td><td>indicates whether the drawable should be displayed at the
		 * end</td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #PullToSwitch_ptsDrawableTop com.xuning.pento:ptsDrawableTop}</code>
		 * </td><td>indicates whether the drawable should be displayed at the
		 * top</td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #PullToSwitch_ptsDrawableBottom com.xuning.pento:ptsDrawableBottom}</code>
		 * </td><td>indicates whether the drawable should be displayed at the
		 * bottom</td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #PullToSwitch_ptsOverScroll com.xuning.pento:ptsOverScroll}</code>
		 * </td><td>indicates whether pull-todo should produce a release
		 * effect</td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #PullToSwitch_ptsHeaderTipsAppearance com.xuning.pento:ptsHeaderTipsAppearance}</code>
		 * </td><td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #PullToSwitch_ptsHeaderTitleAppearance com.xuning.pento:ptsHeaderTitleAppearance}</code>
		 * </td><td></td>
		 * </tr>
		 * </table>
		 * 
		 * @see #PullToSwitch_ptsDrawable
		 * @see #PullToSwitch_ptsDrawableBottom
		 * @see #PullToSwitch_ptsDrawableEnd
		 * @see #PullToSwitch_ptsDrawableStart
		 * @see #PullToSwitch_ptsDrawableTop
		 * @see #PullToSwitch_ptsHeaderTipsAppearance
		 * @see #PullToSwitch_ptsHeaderTipsColor
		 * @see #PullToSwitch_ptsHeaderTitleAppearance
		 * @see #PullToSwitch_ptsHeaderTitleColor
		 * @see #PullToSwitch_ptsMode
		 * @see #PullToSwitch_ptsOverScroll
		 * @see #PullToSwitch_ptsSwitchableViewBackground
		 * @see #PullToSwitch_ptsSwitchBackground
		 */
		public static final int[] PullToSwitch = { 0x7f0100b7, 0x7f0100b8, 0x7f0100b9, 0x7f0100ba, 0x7f0100bb, 0x7f0100bc, 0x7f0100bd, 0x7f0100be, 0x7f0100bf, 0x7f0100c0, 0x7f0100c1, 0x7f0100c2, 0x7f0100c3 };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.xuning.pento.R.attr#ptsDrawable} attribute's value can be
		 * found in the {@link #PullToSwitch} array.
		 * 
		 * @attr description indicates whether the drawable should be displayed
		 *       when idle.
		 */
		public static final int PullToSwitch_ptsDrawable = 5;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.xuning.pento.R.attr#ptsDrawableBottom} attribute's value
		 * can be found in the {@link #PullToSwitch} array.
		 * 
		 * @attr description indicates whether the drawable should be displayed
		 *       at the bottom
		 */
		public static final int PullToSwitch_ptsDrawableBottom = 9;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.xuning.pento.R.attr#ptsDrawableEnd} attribute's value can
		 * be found in the {@link #PullToSwitch} array.
		 * 
		 * @attr description indicates whether the drawable should be displayed
		 *       at the end
		 */
		public static final int PullToSwitch_ptsDrawableEnd = 7;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.xuning.pento.R.attr#ptsDrawableStart} attribute's value
		 * can be found in the {@link #PullToSwitch} array.
		 * 
		 * @attr description indicates whether the drawable should be displayed
		 *       at the start
		 */
		public static final int PullToSwitch_ptsDrawableStart = 6;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.xuning.pento.R.attr#ptsDrawableTop} attribute's value can
		 * be found in the {@link #PullToSwitch} array.
		 * 
		 * @attr description indicates whether the drawable should be displayed
		 *       at the top
		 */
		public static final int PullToSwitch_ptsDrawableTop = 8;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.xuning.pento.R.attr#ptsHeaderTipsAppearance} attribute's
		 * value can be found in the {@link #PullToSwitch} array.
		 */
		public static final int PullToSwitch_ptsHeaderTipsAppearance = 11;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.xuning.pento.R.attr#ptsHeaderTipsColor} attribute's value
		 * can be found in the {@link #PullToSwitch} array.
		 */
		public static final int PullToSwitch_ptsHeaderTipsColor = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.xuning.pento.R.attr#ptsHeaderTitleAppearance} attribute's
		 * value can be found in the {@link #PullToSwitch} array.
		 */
		public static final int PullToSwitch_ptsHeaderTitleAppearance = 12;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.xuning.pento.R.attr#ptsHeaderTitleColor} attribute's value
		 * can be found in the {@link #PullToSwitch} array.
		 */
		public static final int PullToSwitch_ptsHeaderTitleColor = 3;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.xuning.pento.R.attr#ptsMode} attribute's value can be
		 * found in the {@link #PullToSwitch} array.
		 * 
		 * @attr description indicates that pull-todeo-able is enabled, and
		 *       which start/end sides to enable for
		 */
		public static final int PullToSwitch_ptsMode = 4;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.xuning.pento.R.attr#ptsOverScroll} attribute's value can
		 * be found in the {@link #PullToSwitch} array.
		 * 
		 * @attr description indicates whether pull-todo should produce a
		 *       release effect
		 */
		public static final int PullToSwitch_ptsOverScroll = 10;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.xuning.pento.R.attr#ptsSwitchableViewBackground} attribute's
		 * value can be found in the {@link #PullToSwitch} array.
		 * 
		 * @attr description indicates the expected color for the
		 *       switchableView, if you use one.
		 */
		public static final int PullToSwitch_ptsSwitchableViewBackground = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.xuning.pento.R.attr#ptsSwitchBackground} attribute's value
		 * can be found in the {@link #PullToSwitch} array.
		 * 
		 * @attr description indicates the expected drawable for the switching
		 *       state, if you use one.
		 */
		public static final int PullToSwitch_ptsSwitchBackground = 1;
	}
}
