/*
 * Wraps the screen_scan layout, whose root is itself the DecoratedBarcodeView, so bind performs no
 * child lookups and rootView and scanner are one object.
 */
package family.mcd.agent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import family.mcd.agent.R;

public final class ScreenScanBinding implements ViewBinding {
  @NonNull
  private final DecoratedBarcodeView rootView;

  @NonNull
  public final DecoratedBarcodeView scanner;

  private ScreenScanBinding(@NonNull DecoratedBarcodeView rootView,
      @NonNull DecoratedBarcodeView scanner) {
    this.rootView = rootView;
    this.scanner = scanner;
  }

  @Override
  @NonNull
  public DecoratedBarcodeView getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done by addView when asked.
    View root = inflater.inflate(R.layout.screen_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenScanBinding bind(@NonNull View rootView) {
    // Without lookups there is no id to report, so a null root gets its own named exception;
    // @NonNull is not checked at run time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other class throws ClassCastException here.
    DecoratedBarcodeView scanner = (DecoratedBarcodeView) rootView;

    return new ScreenScanBinding((DecoratedBarcodeView) rootView, scanner);
  }
}
