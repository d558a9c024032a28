/*
 * A Spinner that starts with no item selected. It wraps its adapter in a dynamic proxy and forces
 * the selection to -1 after each setAdapter. The proxy passes every adapter call through except
 * getView with a negative position, which it answers with a simple_spinner_item TextView showing
 * the spinner's prompt. The reflective calls reach AdapterView's non-public position setters by
 * name and rethrow any failure as RuntimeException.
 */
package com.dorvovik.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/*
 * Spinner that shows its prompt while no item is selected.
 */
public class FixedSpinner extends Spinner {
   
  public FixedSpinner(final Context context) {
    super(context);
  }
   
  public FixedSpinner(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }
   
  public FixedSpinner(
    final Context context, final AttributeSet attrs, final int defStyle
  ) {
    super(context, attrs, defStyle);
  }
   
  protected class SpinnerAdapterProxy implements InvocationHandler {
    protected SpinnerAdapter obj;
    protected Method getView;
     
    protected SpinnerAdapterProxy(final SpinnerAdapter obj) {
      this.obj = obj;      
      try {
        // Looked up once so invoke can recognise getView calls with Method.equals, which compares
        // declaring class, name and parameter types.
        this.getView =
          SpinnerAdapter.class.getMethod(
            "getView", int.class, View.class, ViewGroup.class
          );
      } catch(Exception e) {
        throw new RuntimeException(e);
      } // catch
    } // SpinnerAdapterProxy()
     
    public Object invoke(
      final Object proxy, final Method m, final Object[] args
    ) throws Throwable {
      try {
        // Only getView with a negative position is diverted; every other call and position goes to
        // the wrapped adapter unchanged.
        return 
          m.equals(getView) && 
          (Integer)(args[0]) < 0 ?
            getView(
              (Integer)(args[0]), (View)args[1], (ViewGroup)args[2]
            ) :
            m.invoke(obj, args);
      } catch(InvocationTargetException e) {
        // Unwraps the reflective wrapper so callers see the adapter's own exception.
        throw e.getTargetException();
      } catch(Exception e) {
        throw new RuntimeException(e);
      } // catch
    } // invoke()
     
    protected View getView(
      int position, final View convertView, final ViewGroup parent
    ) throws IllegalAccessException {
      if (position < 0) {
        final TextView v =
          (TextView)(((LayoutInflater)getContext().getSystemService
              (Context.LAYOUT_INFLATER_SERVICE)).inflate(
                android.R.layout.simple_spinner_item, parent, false
              )
            );
        v.setText(getPrompt());
        return v;
      } else {
        return obj.getView(position, convertView, parent);
      } // else
    } // getView()
  } // SpinnerAdapterProxy
   
  protected SpinnerAdapter newProxy(final SpinnerAdapter obj) {
    // The proxy implements only SpinnerAdapter and the Adapter methods it inherits, so it cannot
    // be cast to any other adapter type.
    return
      (SpinnerAdapter)(Proxy.newProxyInstance(
          obj.getClass().getClassLoader(),
          new Class[] { SpinnerAdapter.class },
          new SpinnerAdapterProxy(obj)
        )
      );
  } // newProxy()
   
  @Override public void setAdapter(final SpinnerAdapter adapter) {
    // The reset runs after super.setAdapter, so -1 is the last value written to both the next and
    // the current selected position.
    super.setAdapter(newProxy(adapter));
    try {
      // getDeclaredMethod plus setAccessible is needed because these setters are not public.
      Method m =
        AdapterView.class.getDeclaredMethod(
        "setNextSelectedPositionInt", new Class[] { int.class }
      );
      m.setAccessible(true);
      m.invoke(this, -1);
      m =
        AdapterView.class.getDeclaredMethod(
          "setSelectedPositionInt", new Class[] { int.class }
        );
      m.setAccessible(true);
      m.invoke(this, -1);
    } catch(Exception e) {
      throw new RuntimeException(e);
    } // catch
  } // setAdapter()
} // FixedSpinner
