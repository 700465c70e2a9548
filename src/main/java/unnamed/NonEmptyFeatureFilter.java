/*
 * Predicate for sidecar display features that is true when the feature's rectangle has a non-zero
 * width or height; invoke casts its argument and delegates to hasArea.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class NonEmptyFeatureFilter extends AbstractFunction implements ValueSelector {
   public static final NonEmptyFeatureFilter INSTANCE = new NonEmptyFeatureFilter(1);

   public final Boolean hasArea(SidecarDisplayFeature feature) {
      feature.getClass();
      return feature.getRect().width() != 0 || feature.getRect().height() != 0;
   }

   @Override
   public final Object invoke(Object feature) {
      return hasArea((SidecarDisplayFeature) feature);
   }

   public NonEmptyFeatureFilter(int arity) {
      super(arity);
   }
}
