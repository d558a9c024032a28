/*
 * Builds Android background drawables for views: a plain colour pair, a nine-patch border, or a
 * nine-patch border with a shadow. Each can be wrapped in a StateListDrawable so pressed, focused
 * and selected views show an alternate drawable. The nine-patch images come from
 * NinePatchBitmapFactory. The shadow variant also widens the view's padding once, so content
 * clears the border and shadow. Every method replaces the view's current background.
 */
package com.dorvovik;

import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.StateSet;
import android.view.View;

public class StylingManager {
    
    public static void createBackground(View view, int backgroundColor, int pressedColor) {
        
        // The three active states share one alternate drawable; each is added as its own entry, so
        // any one of them is enough to match.
        int[] pressedState = new int[]{android.R.attr.state_pressed};
        int[] focusedState = new int[]{android.R.attr.state_focused};
        int[] selectedState = new int[]{android.R.attr.state_selected};
        
        ShapeDrawable rect = new ShapeDrawable(new RectShape());
        rect.getPaint().setColor(backgroundColor);
        
        ShapeDrawable rectPressed = new ShapeDrawable(new RectShape());
        rectPressed.getPaint().setColor(pressedColor);

        StateListDrawable selector = new StateListDrawable();
        selector.addState(pressedState, rectPressed); //drawable for pressed state
        selector.addState(focusedState, rectPressed); //drawable for focused state
        selector.addState(selectedState, rectPressed); //drawable for selected state
        // StateListDrawable uses the first entry whose state set matches, so the wild card must be
        // added last or it would hide the pressed, focused and selected entries.
        selector.addState(StateSet.WILD_CARD, rect); //default drawable if no state matches (wild card) 
        view.setBackgroundDrawable(selector);
    }

    public static void createBorder(View view, int borderColor, int cornerRadius, int defaultInset, int borderWidth) {
        view.setBackgroundDrawable(NinePatchBitmapFactory.createBorderNinePatch(view.getResources(), borderColor, cornerRadius, defaultInset, borderWidth));
    }
    
    /**
     * Draws the same border twice, and the pressedBorderWidth version is shown while the view is
     * pressed, focused or selected.
     */
    public static void createBorder(View view, int borderColor, int cornerRadius, int defaultInset, int borderWidth, int pressedBorderWidth) {
        
        int[] pressedState = new int[]{android.R.attr.state_pressed};
        int[] focusedState = new int[]{android.R.attr.state_focused};
        int[] selectedState = new int[]{android.R.attr.state_selected};
        
        NinePatchDrawable normalNinePatchDrawable = NinePatchBitmapFactory.createBorderNinePatch(view.getResources(), borderColor, cornerRadius, defaultInset, borderWidth);
        NinePatchDrawable pressedNinePatchDrawable = NinePatchBitmapFactory.createBorderNinePatch(view.getResources(), borderColor, cornerRadius, defaultInset, pressedBorderWidth);

        StateListDrawable selector = new StateListDrawable();
        selector.addState(pressedState, pressedNinePatchDrawable); //drawable for pressed state
        selector.addState(focusedState, pressedNinePatchDrawable); //drawable for focused state
        selector.addState(selectedState, pressedNinePatchDrawable); //drawable for selected state
        selector.addState(StateSet.WILD_CARD, normalNinePatchDrawable); //default drawable if no state matches (wild card) 
        view.setBackgroundDrawable(selector);
    }
    
    public static void createBorderWithShadow(View view, int borderColor, int cornerRadius, int defaultInset, int borderWidth, int shadowHeight, boolean isHeader) {
        // Passing null for the pressed width makes the shared implementation set a single drawable
        // with no state list; 6 and 3 are fixed extra-stroke and shadow-centre values that are
        // later scaled by screen density for padding.
        createBorderWithShadow(view, borderColor, cornerRadius, defaultInset, borderWidth, null, shadowHeight, 6, 3, isHeader);
    }
    
    public static void createBorderWithShadow(View view, int borderColor, int cornerRadius, int defaultInset, int borderWidth, int pressedBorderWidth, int shadowHeight, boolean isHeader) {
        // Boxes the pressed width so the private overload can tell it apart from the absent case,
        // which is null.
        createBorderWithShadow(view, borderColor, cornerRadius, defaultInset, borderWidth, Integer.valueOf(pressedBorderWidth), shadowHeight, 6, 3, isHeader);
    }
    
    /**
     * Header and non-header borders differ in one factory argument, 0 for a header instead of
     * shadowCenter, and in the padding added below.
     */
    private static void createBorderWithShadow(View view, int borderColor, int cornerRadius, int defaultInset, int borderWidth, Integer pressedBorderWidth, int shadowHeight, int bottomPaddingNonHeaderExtraStroke, int shadowCenter, boolean isHeader) {
        
        NinePatchDrawable normalDrawable;
        if(isHeader) {
            normalDrawable = NinePatchBitmapFactory.createShadowBorderNinePatch(view.getResources(), borderColor, cornerRadius, defaultInset, borderWidth, shadowHeight, bottomPaddingNonHeaderExtraStroke, 0, shadowCenter);
        } else {
            normalDrawable = NinePatchBitmapFactory.createShadowBorderNinePatch(view.getResources(), borderColor, cornerRadius, defaultInset, borderWidth, shadowHeight, bottomPaddingNonHeaderExtraStroke, shadowCenter, shadowCenter);
        }
        
        NinePatchDrawable pressedDrawable = null;
        if(pressedBorderWidth != null) {
            if(isHeader) {
                pressedDrawable = NinePatchBitmapFactory.createShadowBorderNinePatch(view.getResources(), borderColor, cornerRadius, defaultInset, pressedBorderWidth, shadowHeight, bottomPaddingNonHeaderExtraStroke, 0, shadowCenter);
            } else {
                pressedDrawable = NinePatchBitmapFactory.createShadowBorderNinePatch(view.getResources(), borderColor, cornerRadius, defaultInset, pressedBorderWidth, shadowHeight, bottomPaddingNonHeaderExtraStroke, shadowCenter, shadowCenter);
            }
        }
        
        // Read before the background is replaced: a view that already carries one of these
        // drawable types is taken to have had the padding added, so repeated calls do not keep
        // growing the padding.
        boolean hasBackground = view.getBackground() instanceof ReactorNinePatchDrawable || view.getBackground() instanceof StateListDrawable;

        if(pressedDrawable != null) {
            int[] pressedState = new int[]{android.R.attr.state_pressed};
            int[] focusedState = new int[]{android.R.attr.state_focused};
            int[] selectedState = new int[]{android.R.attr.state_selected};

            StateListDrawable selector = new StateListDrawable();
            selector.addState(pressedState, pressedDrawable); //drawable for pressed state
            selector.addState(focusedState, pressedDrawable); //drawable for focused state
            selector.addState(selectedState, pressedDrawable); //drawable for selected state
            selector.addState(StateSet.WILD_CARD, normalDrawable); //default drawable if no state matches (wild card) 
            view.setBackgroundDrawable(selector);
        } else {
            view.setBackgroundDrawable(normalDrawable);
        }

        // Padding is only added the first time a border background is applied
        if(!hasBackground) {
            // The extra stroke and the shadow centre are scaled by screen density and rounded. At
            // density 2 they become 12 and 6 px, so a header gains 12+12+6 = 30 px at the bottom,
            // while other views gain 18 px on both the right and the bottom.
            float density = view.getResources().getDisplayMetrics().density;
            int bottomPaddingNonHeaderExtraStrokePx = Math.round(bottomPaddingNonHeaderExtraStroke * density);
            int shadowCenterPx = Math.round(shadowCenter * density);
            if(isHeader) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom() + bottomPaddingNonHeaderExtraStrokePx + bottomPaddingNonHeaderExtraStrokePx + shadowCenterPx);
            } else {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight() + bottomPaddingNonHeaderExtraStrokePx + shadowCenterPx, view.getPaddingBottom() + bottomPaddingNonHeaderExtraStrokePx + shadowCenterPx); 
            }
        }
    }

}
