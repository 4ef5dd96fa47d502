package com.velnerel.widget;

public final class R {
    public static final class attr {
        public static final int apply=0x7f010014;
        public static final int auxGravity=0x7f010017;
        public static final int cornerRadius=0x7f010029;
        public static final int emptyViewLayout=0x7f010015;
        public static final int outerBorderColor=0x7f010027;
        public static final int outerBorderWidth=0x7f010028;
        public static final int progressViewLayout=0x7f010016;
        public static final int ratio=0x7f010013;
        public static final int shadowColor=0x7f010026;
        public static final int shadowDx=0x7f010023;
        public static final int shadowDy=0x7f010024;
        public static final int shadowRadius=0x7f010025;
    }
    public static final class id {
        public static final int bottom=0x7f0b0004;
        public static final int top=0x7f0b0005;
    }
    public static final class string {
        public static final int app_name=0x7f07003d;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a FixedAspectRatioLayout.
         * 
         * 
         * Attribute:
         * 
         * <ul>
         * <li>com.velnerel:ratio</li>
         * <li>com.velnerel:apply</li>
         * </ul>
         * 
         * @see #FixedAspectRatioLayout_apply
         * @see #FixedAspectRatioLayout_ratio
         */
        public static final int[] FixedAspectRatioLayout={
            0x7f010013, 0x7f010014
        };
        /**
         * <p>This symbol is the offset where the {@link com.velnerel.R.attr#apply}
         * attribute's value can be found in the {@link #FixedAspectRatioLayout} array.
*/
        public static final int FixedAspectRatioLayout_apply=1;
        /**
         * <p>This symbol is the offset where the {@link com.velnerel.R.attr#ratio}
         * attribute's value can be found in the {@link #FixedAspectRatioLayout} array.
*/
        public static final int FixedAspectRatioLayout_ratio=0;
        /**
         * Attributes that can be used with a ListViewEx.
         * 
         * 
         * Attribute:
         * 
         * <ul>
         * <li>com.velnerel:emptyViewLayout</li>
         * <li>com.velnerel:progressViewLayout</li>
         * <li>com.velnerel:auxGravity</li>
         * </ul>
         * 
         * @see #ListViewEx_auxGravity
         * @see #ListViewEx_emptyViewLayout
         * @see #ListViewEx_progressViewLayout
         */
        public static final int[] ListViewEx={
            0x7f010015, 0x7f010016, 0x7f010017
        };
        /**
         * <p>This symbol is the offset where the {@link com.velnerel.R.attr#auxGravity}
         * attribute's value can be found in the {@link #ListViewEx} array.
*/
        public static final int ListViewEx_auxGravity=2;
        /**
         * <p>This symbol is the offset where the {@link com.velnerel.R.attr#emptyViewLayout}
         * attribute's value can be found in the {@link #ListViewEx} array.
*/
        public static final int ListViewEx_emptyViewLayout=0;
        /**
         * <p>This symbol is the offset where the {@link com.velnerel.R.attr#progressViewLayout}
         * attribute's value can be found in the {@link #ListViewEx} array.
*/
        public static final int ListViewEx_progressViewLayout=1;
        /**
         * Attributes that can be used with a RoundedImageView.
         * 
         * 
         * Attribute:
         * 
         * <ul>
         * <li>com.velnerel:shadowDx</li>
         * <li>com.velnerel:shadowDy</li>
         * <li>com.velnerel:shadowRadius</li>
         * <li>com.velnerel:shadowColor</li>
         * <li>com.velnerel:outerBorderColor</li>
         * <li>com.velnerel:outerBorderWidth</li>
         * <li>com.velnerel:cornerRadius</li>
         * </ul>
         * 
         * @see #RoundedImageView_cornerRadius
         * @see #RoundedImageView_outerBorderColor
         * @see #RoundedImageView_outerBorderWidth
         * @see #RoundedImageView_shadowColor
         * @see #RoundedImageView_shadowDx
         * @see #RoundedImageView_shadowDy
         * @see #RoundedImageView_shadowRadius
         */
        public static final int[] RoundedImageView={
            0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
            0x7f010027, 0x7f010028, 0x7f010029
        };
        /**
         * <p>This symbol is the offset where the {@link com.velnerel.R.attr#cornerRadius}
         * attribute's value can be found in the {@link #RoundedImageView} array.
*/
        public static final int RoundedImageView_cornerRadius=6;
        /**
         * <p>This symbol is the offset where the {@link com.velnerel.R.attr#outerBorderColor}
         * attribute's value can be found in the {@link #RoundedImageView} array.
*/
        public static final int RoundedImageView_outerBorderColor=4;
        /**
         * <p>This symbol is the offset where the {@link com.velnerel.R.attr#outerBorderWidth}
         * attribute's value can be found in the {@link #RoundedImageView} array.
*/
        public static final int RoundedImageView_outerBorderWidth=5;
        /**
         * <p>This symbol is the offset where the {@link com.velnerel.R.attr#shadowColor}
         * attribute's value can be found in the {@link #RoundedImageView} array.
*/
        public static final int RoundedImageView_shadowColor=3;
        /**
         * <p>This symbol is the offset where the {@link com.velnerel.R.attr#shadowDx}
         * attribute's value can be found in the {@link #RoundedImageView} array.
*/
        public static final int RoundedImageView_shadowDx=0;
        /**
         * <p>This symbol is the offset where the {@link com.velnerel.R.attr#shadowDy}
         * attribute's value can be found in the {@link #RoundedImageView} array.
*/
        public static final int RoundedImageView_shadowDy=1;
        /**
         * <p>This symbol is the offset where the {@link com.velnerel.R.attr#shadowRadius}
         * attribute's value can be found in the {@link #RoundedImageView} array.
*/
        public static final int RoundedImageView_shadowRadius=2;
    };
}
