package app.adfree;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.security.MessageDigest;

/**
 * Lets a bitmap transformation apply to drawables by converting to a bitmap and back.
 */
public class DrawableTransformation implements ResourceTransformation {
   public final ResourceTransformation transformation;
   public final boolean isRequired;

   public DrawableTransformation(ResourceTransformation transformation, boolean isRequired) {
      this.transformation = transformation;
      this.isRequired = isRequired;
   }

   // Converts the drawable to a bitmap, applies the wrapped transformation and wraps the result as a drawable again
   @Override
   public PooledResource transform(Context context, PooledResource resource, int outWidth, int outHeight) {
      BitmapCache bitmapPool = ImageLoader.get(context).getBitmapPool();
      Drawable drawable = (Drawable)resource.get();
      PooledResource bitmapResource = DrawableBitmapConverter.convert(bitmapPool, drawable, outWidth, outHeight);
      // No bitmap could be made: fail if required, otherwise pass the drawable through
      // untransformed.
      if (bitmapResource == null) {
         if (this.isRequired) {
            throw new IllegalArgumentException("Unable to convert " + drawable + " to a Bitmap");
         } else {
            return resource;
         }
      } else {
         PooledResource transformed = this.transformation.transform(context, bitmapResource, outWidth, outHeight);
         // An unchanged result means the bitmap was only an intermediate, so it is recycled and
         // the original drawable resource is returned.
         if (!transformed.equals(bitmapResource)) {
            return this.wrapDrawable(context, transformed);
         } else {
            transformed.recycle();
            return resource;
         }
      }
   }

   public final PooledResource wrapDrawable(Context context, PooledResource bitmapResource) {
      return BitmapDrawableResources.obtain(context.getResources(), bitmapResource);
   }

   public ResourceTransformation asTransformation() {
      return this;
   }

   /**
    * Equality and hash use only the wrapped transformation; instances differing only in isRequired
    * compare equal.
    */
   @Override
   public boolean equals(Object o) {
      if (o instanceof DrawableTransformation) {
         DrawableTransformation other = (DrawableTransformation)o;
         return this.transformation.equals(other.transformation);
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      return this.transformation.hashCode();
   }

   /**
    * Gives the same cache key as the wrapped transformation.
    */
   @Override
   public void updateDiskCacheKey(MessageDigest messageDigest) {
      this.transformation.updateDiskCacheKey(messageDigest);
   }
}
