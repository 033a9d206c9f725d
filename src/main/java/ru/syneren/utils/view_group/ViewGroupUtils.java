/*
 * Turns MATCH_PARENT and WRAP_CONTENT sizes in a view tree into explicit values written back into
 * each view's layout params, and offers small tree helpers. processFullWidth and processFullHeight
 * recurse depth-first through LinearLayout and FrameLayout children, resolving each child before
 * its container sums or takes the largest of their values. getParentWidth and getParentHeight walk
 * up the parent chain to find a concrete size for MATCH_PARENT. The other helpers find a view by
 * class, detach a view, build parent-specific layout params and test whether a parent chain
 * reaches the window's decor view.
 */
package ru.syneren.utils.view_group;

import android.view.View;

/**
 * Вспомогательные функции для контейнеров
 */
public class ViewGroupUtils {
    //==============================================================================================
    //                                    Private vars
    //==============================================================================================
    /**
     * Тэг для логов
     */
    private static final String TAG = "ViewGroupUtils";

    //==============================================================================================
    //                                    Public interface functions
    //==============================================================================================

    /**
     * Задаю элементу максимальную ширину
     */
    public static void processFullWidth(View view) {
        // The view must already have layout params, or this dereference throws. They are edited in
        // place, so later reads of the same object see the resolved values.
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params.width == android.view.ViewGroup.LayoutParams.MATCH_PARENT) {
            // MATCH_PARENT becomes the nearest explicit width up the chain, so a view at
            // MATCH_PARENT inside a MATCH_PARENT parent inside a 480-wide grandparent gets 480. A
            // WRAP_CONTENT ancestor yields -2, and having no View ancestor yields -1, which is
            // MATCH_PARENT again.
            params.width = ViewGroupUtils.getParentWidth(view);
        }

        if (view instanceof android.widget.LinearLayout) {
            android.widget.LinearLayout iterableTarget = (android.widget.LinearLayout) view;

            boolean horizontal = false;
            // A LinearLayout is resized only when its own width is still WRAP_CONTENT after that
            // step. A horizontal one sums its children and a vertical one takes the widest, and at
            // most one of the two flags is set because orientation has one value.
            if (iterableTarget.getOrientation() == android.widget.LinearLayout.HORIZONTAL && params.width == android.view.ViewGroup.LayoutParams.WRAP_CONTENT) {
                horizontal = true;
            }

            boolean vertical = false;
            if (iterableTarget.getOrientation() == android.widget.LinearLayout.VERTICAL && params.width == android.view.ViewGroup.LayoutParams.WRAP_CONTENT) {
                vertical = true;
            }

            int fullWidth = 0;
            int maxWidth = 0;
            for (int i = 0; i < iterableTarget.getChildCount(); i++) {
                android.view.View innerView = iterableTarget.getChildAt(i);
                android.view.ViewGroup.LayoutParams innerViewParams = innerView.getLayoutParams();
                // The child is resolved first. innerViewParams is the same object the recursion
                // edits, so the values read below are already explicit wherever they could be
                // resolved.
                ViewGroupUtils.processFullWidth(innerView);
                if (horizontal) {
                    // A child still at WRAP_CONTENT (-2) or MATCH_PARENT (-1) adds nothing. For
                    // example, children of 100, 50 and -2 sum to 150.
                    fullWidth += Math.max(innerViewParams.width, 0);
                }
                if (vertical) {
                    // Negative widths never beat the starting 0, so children of 120, 80 and
                    // MATCH_PARENT give 120, and an all-WRAP_CONTENT column gives 0.
                    if (innerViewParams.width > maxWidth) {
                        maxWidth = innerViewParams.width;
                    }
                }
            }

            if (horizontal) {
                params.width = fullWidth;
            }

            if (vertical) {
                params.width = maxWidth;
            }
        }

        if (view instanceof android.widget.FrameLayout) {
            android.widget.FrameLayout iterableTarget = (android.widget.FrameLayout) view;
            // This is checked separately from the LinearLayout branch. The FrameLayout changes
            // only when its own width is WRAP_CONTENT, and then it takes the widest child
            // including that child's margins.
            boolean needWidthChange = (params.width == android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

            int maxWidth = 0;
            for (int i = 0; i < iterableTarget.getChildCount(); i++) {
                android.view.View innerView = iterableTarget.getChildAt(i);
                ViewGroupUtils.processFullWidth(innerView);
                if (needWidthChange) {
                    // Every child of a FrameLayout sized this way must carry MarginLayoutParams,
                    // or this cast throws ClassCastException.
                    android.view.ViewGroup.MarginLayoutParams marginParams = (android.view.ViewGroup.MarginLayoutParams) innerView.getLayoutParams();
                    // Both margins are counted, and a WRAP_CONTENT or MATCH_PARENT width as
                    // nothing. A child 200 wide with margins 16 and 8 gives 224.
                    int innerWidth = marginParams.leftMargin + Math.max(marginParams.width, 0) + marginParams.rightMargin;
                    if (innerWidth > maxWidth)
                        maxWidth = innerWidth;
                }
            }

            if (needWidthChange) {
                params.width = maxWidth;
            }
        }

        // Every visited view, leaf or container, requests a new layout so that the edited params
        // take effect.
        view.requestLayout();
    }

    /**
     * Задаю элементу максимальную высоту
     */
    public static void processFullHeight(View view) {
        // Mirrors processFullWidth on the height axis, with the roles of the two orientations
        // swapped.
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();

        if (params.height == android.view.ViewGroup.LayoutParams.MATCH_PARENT) {
            // MATCH_PARENT resolves as for width: a chain ending at a 300-high ancestor gives 300,
            // a WRAP_CONTENT ancestor gives -2, and no View ancestor gives -1.
            params.height = ViewGroupUtils.getParentHeight(view);
        }

        if (view instanceof android.widget.LinearLayout) {
            android.widget.LinearLayout iterableTarget = (android.widget.LinearLayout) view;

            boolean horizontal = false;
            if (iterableTarget.getOrientation() == android.widget.LinearLayout.HORIZONTAL && params.height == android.view.ViewGroup.LayoutParams.WRAP_CONTENT) {
                horizontal = true;
            }

            boolean vertical = false;
            if (iterableTarget.getOrientation() == android.widget.LinearLayout.VERTICAL && params.height == android.view.ViewGroup.LayoutParams.WRAP_CONTENT) {
                vertical = true;
            }

            int fullHeight = 0;
            int maxHeight = 0;

            for (int i = 0; i < iterableTarget.getChildCount(); i++) {
                android.view.View innerView = iterableTarget.getChildAt(i);
                android.view.ViewGroup.LayoutParams innerViewParams = innerView.getLayoutParams();
                ViewGroupUtils.processFullHeight(innerView);
                if (vertical) {
                    // A vertical list stacks heights, so children of 40, 60 and WRAP_CONTENT sum
                    // to 100.
                    fullHeight += Math.max(innerViewParams.height, 0);
                }
                if (horizontal) {
                    // A horizontal row takes its tallest child, and negative values are ignored
                    // because the maximum starts at 0.
                    if (innerViewParams.height > maxHeight) {
                        maxHeight = innerViewParams.height;
                    }
                }
            }

            if (vertical) {
                params.height = fullHeight;
            }

            if (horizontal) {
                params.height = maxHeight;
            }
        }

        if (view instanceof android.widget.FrameLayout) {
            android.widget.FrameLayout iterableTarget = (android.widget.FrameLayout) view;
            boolean needHeightChange = (params.height == android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

            int maxHeight = 0;
            for (int i = 0; i < iterableTarget.getChildCount(); i++) {
                android.view.View innerView = iterableTarget.getChildAt(i);
                ViewGroupUtils.processFullHeight(innerView);
                if (needHeightChange) {
                    // As in the width pass, the cast needs MarginLayoutParams on every child.
                    android.view.ViewGroup.MarginLayoutParams marginParams = (android.view.ViewGroup.MarginLayoutParams) innerView.getLayoutParams();
                    // Both margins are counted, for example topMargin 8 plus height 40 plus
                    // bottomMargin 4 gives 52.
                    int innerHeight = marginParams.topMargin + Math.max(marginParams.height, 0) + marginParams.bottomMargin;
                    if (innerHeight > maxHeight)
                        maxHeight = innerHeight;
                }
            }

            if (needHeightChange) {
                params.height = maxHeight;
            }
        }


        view.requestLayout();
    }

    /**
     * Родительская ширина для элемента
     *
     * @return -1, когда ширина не указана
     */
    private static int getParentWidth(android.view.View view) {
        // Returns the view's own width when it is explicit or WRAP_CONTENT (-2), and on
        // MATCH_PARENT asks the parent the same question. It returns -1 when the view has no
        // params or the chain reaches a parent that is not a View.
        int width = -1;
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.width == android.view.ViewGroup.LayoutParams.MATCH_PARENT) {
                android.view.ViewParent parent = view.getParent();
                if (parent instanceof android.view.View) {
                    android.view.View parentView = ((android.view.View)parent);
                    width = ViewGroupUtils.getParentWidth(parentView);
                }
            } else {
                width = params.width;
            }
        }

        return width;
    }

    /**
     * Родительская высота для элемента
     *
     * @return -1, когда высота не указана
     */
    private static int getParentHeight(android.view.View view) {
        // Height counterpart of getParentWidth, with the same -1 and -2 results.
        int height = -1;
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.height == android.view.ViewGroup.LayoutParams.MATCH_PARENT) {
                android.view.ViewParent parent = view.getParent();
                if (parent instanceof android.view.View) {
                    android.view.View parentView = ((android.view.View)parent);
                    height = ViewGroupUtils.getParentHeight(parentView);
                }
            } else {
                height = params.height;
            }
        }

        return height;
    }

    /**
     * Задаю элементу полную ширину и высоту
     */
    public static void processFullSize(android.view.View view) {
        // Width is resolved before height. Each pass walks the whole subtree and calls
        // requestLayout, so every view requests layout twice.
        ViewGroupUtils.processFullWidth(view);
        ViewGroupUtils.processFullHeight(view);
    }

    /**
     * Проверка, добавлена ли вью на окно
     */
    public static boolean isAttachedToWindow(android.view.ViewParent parent) {
        // Walks up the ViewParent chain and returns true at the first parent whose class name
        // contains the decor view name. Reaching a null parent, including a null argument, returns
        // false, and ThreadManager then runs its work inline.
        if (parent != null) {
            if (parent.getClass().getName().contains("PhoneWindow$DecorView")) {
                return true;
            } else {
                return ViewGroupUtils.isAttachedToWindow(parent.getParent());
            }
        }

        return false;
    }

    /**
     * Получить параметры расположения
     */
    public static android.view.ViewGroup.LayoutParams getParams(int w, int h, android.view.ViewParent parent, int gravity) {
        android.view.ViewGroup.LayoutParams params;
        // The params type follows the parent so that gravity can be stored. For any other parent,
        // or null, plain params are built and gravity is dropped.
        if (parent instanceof android.widget.LinearLayout) {
            params = new android.widget.LinearLayout.LayoutParams(
                    w,
                    h
            );

            ((android.widget.LinearLayout.LayoutParams)params).gravity = gravity;
        } else if (parent instanceof android.widget.FrameLayout) {
            params = new android.widget.FrameLayout.LayoutParams(
                    w,
                    h
            );

            ((android.widget.FrameLayout.LayoutParams)params).gravity = gravity;

        } else {
            params = new android.view.ViewGroup.LayoutParams(
                    w,
                    h
            );
        }

        return params;
    }

    /**
     * Удалить вью из контейнера
     */
    public static void removeFromLayout(android.view.View view) {
        // A null view, or one whose parent is not a ViewGroup, is left as it is.
        if(view != null) {
            android.view.ViewParent parent = view.getParent();
            if (parent != null && parent instanceof android.view.ViewGroup) {
                android.view.ViewGroup viewGroup = ((android.view.ViewGroup) parent);
                viewGroup.removeView(view);
            }
        }
    }

    /**
     * Попытаться найти вьюшку в структуре
     */
    public static android.view.View findView(android.view.View parent, Class<?> needle) {
        // Depth-first pre-order search: the view itself is tested first, then each child subtree
        // in index order, and the first match wins. A null parent gives null.
        if(needle.isInstance(parent)) {
            return parent;
        } else if (parent instanceof android.view.ViewGroup) {
            android.view.ViewGroup iterableTarget = ((android.view.ViewGroup)parent);
            for(int i = 0; i < iterableTarget.getChildCount(); i++) {
                android.view.View innerView = ViewGroupUtils.findView(iterableTarget.getChildAt(i), needle);
                if(innerView != null)
                    return innerView;
            }
        }

        return null;
    }
}
