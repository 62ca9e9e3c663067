/*
 * Lets a Glide bitmap Transformation run on drawable resources. It converts the drawable to a
 * pooled bitmap, applies the wrapped transformation, and wraps a changed result back as a lazily
 * created drawable. Equality, hash code and disk cache key all come from the wrapped
 * transformation alone, so isRequired never affects caching or comparison.
 */
package app.adfree;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.DrawableToBitmapAccess;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

import java.security.MessageDigest;

public class DrawableTransformation implements Transformation {
   public final Transformation transformation;
   /**
    * Decides what happens when the drawable cannot become a bitmap: true throws, false returns the
    * original resource untouched.
    */
   public final boolean isRequired;

   public DrawableTransformation(Transformation transformation, boolean isRequired) {
      this.transformation = transformation;
      this.isRequired = isRequired;
   }

   // Converts the drawable to a bitmap, applies the wrapped transformation and wraps the result as a drawable again
   @Override
   public Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
      BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
      Drawable drawable = (Drawable)resource.get();
      // A null result means the drawable could not be drawn into a bitmap.
      Resource bitmapResource = DrawableToBitmapAccess.convert(bitmapPool, drawable, outWidth, outHeight);
      if (bitmapResource == null) {
         if (this.isRequired) {
            throw new IllegalArgumentException("Unable to convert " + drawable + " to a Bitmap");
         } else {
            return resource;
         }
      } else {
         Resource transformed = this.transformation.transform(context, bitmapResource, outWidth, outHeight);
         // An unchanged result means the transformation did nothing. That resource is the
         // converted bitmap, so it is recycled and the original drawable resource is returned
         // instead.
         if (!transformed.equals(bitmapResource)) {
            return this.wrapDrawable(context, transformed);
         } else {
            transformed.recycle();
            return resource;
         }
      }
   }

   /**
    * LazyBitmapDrawableResource defers building the BitmapDrawable until the resource is read.
    */
   public final Resource wrapDrawable(Context context, Resource bitmapResource) {
      return LazyBitmapDrawableResource.obtain(context.getResources(), bitmapResource);
   }

   public Transformation asTransformation() {
      return this;
   }

   /**
    * isRequired is not compared, so two wrappers of equal transformations are equal whatever their
    * flags.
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
    * The disk cache key is written only from the wrapped transformation.
    */
   @Override
   public void updateDiskCacheKey(MessageDigest messageDigest) {
      this.transformation.updateDiskCacheKey(messageDigest);
   }
}
