/*
 * Lays children out left to right and wraps each one onto a new row when it would pass the
 * available width. onMeasure runs the wrapping once to size the view from child sizes plus
 * margins. onLayout repeats the same wrapping against the final width to place each child. Both
 * skip GONE children and cast every child's params to MarginLayoutParams, which the
 * generateLayoutParams overrides supply. singleLine limits sizing and placement to the first row,
 * centered gives rows a left offset, and height changes go to an optional listener.
 */
package com.tellavo.zao.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.tellavo.zao.util.ViewUtils;

public class FlowTagLayout extends ViewGroup {

  private boolean singleLine = false;
  private SizeChangedListener sizeChangedListener;
  private int spacing = ViewUtils.dpToPx(10.0F);
  private int lineHeight = 0;
  private int totalHeight = 0;
  private boolean centered = false;

  public FlowTagLayout(Context context) {
    super(context);
  }

  public FlowTagLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FlowTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Accumulates each row's width and its tallest child. A row closes when adding the next child's
   * width plus margins would exceed the spec width. Example: with spec width 300 and three
   * children each 120 wide including margins, the first two fill a 240 row and the third opens a
   * new row. The measured width is then 240 and the height is the sum of both row heights.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
    int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
    int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
    int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
    int width = 0;
    int height = 0;
    int lineWidth = 0;
    int lineHeight = 0;
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) {
        // A GONE last child still has to close the final row, because continue skips the usual
        // closing step below.
        if (i == count - 1) {
          width = Math.max(lineWidth, width);
          height += lineHeight;
          totalHeight = height;
        }
        continue;
      }
      // 测试子view的宽高
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
      // 得到子view的宽高
      int childWidth = child.getMeasuredWidth();
      int childHeight = child.getMeasuredHeight();
      // 得到了子View的LayoutParams布局属性LayoutParams
      MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
      // 子View占据的宽度
      int childWholeWidth = childWidth + lp.leftMargin + lp.rightMargin;
      // 子View占据的高度
      int childWholeHeight = childHeight + lp.topMargin + lp.bottomMargin;
      // 换行 如果加上子View所占的宽度，大于设置的最大宽度，就进行换行
      if (lineWidth + childWholeWidth > sizeWidth) {
        width = Math.max(width, Math.max(lineWidth, childWholeWidth));//取最大的宽度值
        lineWidth = childWholeWidth;//下一行的宽度就初始化为子View的宽度
        height += lineHeight;//加上上一行的行高
        lineHeight = childWholeHeight;//将子View的高度，初始化为行高
        // In single-line mode the loop stops as soon as a second row would start. The height then
        // covers only the first row, and later children are never measured.
        if (singleLine) {
          break;
        }
      } else { //不换行的情况
        lineWidth += childWholeWidth;  //宽度累加
        lineHeight = this.lineHeight = Math.max(lineHeight, childWholeHeight);//获取最大的高度
      }
      //如果是最后一个View,把宽度跟高度累加给总的宽度、高度
      if (i == count - 1) {
        width = Math.max(lineWidth, width);
        height += lineHeight;
      }
      totalHeight = height;
    }
    //根据父布局传递的MeasureSpec，计算出最终宽度
    setMeasuredDimension((modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : width,
        (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : height);
  }

  /**
   * Places children with the same wrapping rule as onMeasure, but against getWidth(). Each new row
   * moves down by the previous row's tallest child plus its vertical margins.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int childStartPositionX = 0;
    if (centered) {
      childStartPositionX = getChildStartPositionX();
    }
    int width = getWidth();
    int positionX = childStartPositionX;
    int positionY = 0;
    int rowHeight = 0;
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) {
        continue;
      }
      //获取子View的宽和高
      int childWidth = child.getMeasuredWidth();
      int childHeight = child.getMeasuredHeight();
      ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
      // 子View占据的宽度
      int childWholeWidth = childWidth + lp.leftMargin + lp.rightMargin;
      if (positionX + childWholeWidth > width) {
        //如果右边越界，就换行
        if (singleLine) {
          // In single-line mode, the first overflowing child and every child after it are left
          // without a layout call.
          return;//单行显示，不应该有越界的情况
        }
        // The next row moves down by the tallest child of the finished row plus its margins.
        positionY += rowHeight;
        rowHeight = 0;
        if (centered) {
          // 居中时，按剩余子View的总宽度计算新一行的起始位置
          int restWidth = 0;
          // Adds the measured width of each child from this one to the end, using this child's
          // margins, to get the width still to place. If that fits, the row is centered: for
          // example, width 300 with 200 left gives positionX 50.
          for (int j = i; j < count; j++) {
            restWidth += lp.leftMargin + getChildAt(j).getMeasuredWidth() + lp.rightMargin;
          }
          if (restWidth <= width) {
            positionX = (width - restWidth) / 2;
          } else {
            positionX = 0;
          }
        } else {
          positionX = 0;
        }
      }
      child.layout(positionX + lp.leftMargin, positionY + lp.topMargin,
              positionX + lp.leftMargin + childWidth, positionY + lp.topMargin + childHeight);
      positionX += (lp.leftMargin + childWidth + lp.rightMargin);
      rowHeight = Math.max(rowHeight, lp.topMargin + childHeight + lp.bottomMargin);
    }
  }

  // 居中时计算第一行的起始位置
  private int getChildStartPositionX() {
    // Looks for the first visible child wider than the view. Only then does it sum the children
    // before that child and return (width - sum) / 2, or 0 if the sum overflows. When no child is
    // wider than the view, the first row starts at 0.
    int width = getWidth();
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View tempChild = getChildAt(i);
      if (tempChild.getVisibility() == GONE) {
        continue;
      }
      //获取子View的宽
      int childWidth = tempChild.getMeasuredWidth();
      MarginLayoutParams tempLp = (MarginLayoutParams) tempChild.getLayoutParams();
      int childWholeWidth = childWidth + tempLp.leftMargin + tempLp.rightMargin;
      if (childWholeWidth > width) {
        int childStartPositionX = 0;
        int left2Right = 0;
        for (int j = 0; j < i; j++) {
          left2Right += tempLp.leftMargin + getChildAt(j).getMeasuredWidth() + tempLp.rightMargin;
          if (left2Right > width) {
            childStartPositionX = 0;
          } else {
            childStartPositionX = (width - left2Right) / 2;
          }
        }
        return childStartPositionX;
      }
    }
    return 0;
  }

  /**
   * Measure and layout cast every child's params to MarginLayoutParams, so all three factories
   * create that type; the attribute version reads margins from XML.
   */
  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new MarginLayoutParams(getContext(), attrs);
  }

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  @Override
  protected LayoutParams generateLayoutParams(LayoutParams p) {
    return new MarginLayoutParams(p);
  }

  public void setSizeChangedListener(SizeChangedListener sizeChangedListener) {
    this.sizeChangedListener = sizeChangedListener;
  }

  /**
   * Passes the new height, the old height and the view's current y to the listener, if one is set.
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (sizeChangedListener != null) {
      sizeChangedListener.onSizeChange(h, oldh, getY());
    }
  }

  public interface SizeChangedListener {
    void onSizeChange(int newH, int oldH, float y);
  }
}
