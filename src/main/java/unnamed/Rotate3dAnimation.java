package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/*
 * An animation that rotates the view on the Y axis between two specified angles. 
 * This animation also adds a translation on the Z axis (depth) to improve the effect. 
 * 
 */
public class Rotate3dAnimation extends Animation {
  private float fromDegrees;

  private float toDegrees;

  private float centerX;

  private float centerY;

  private float depth;
  
  private float offsetY;

  private Camera camera;

  /**
   * Creates a new 3D rotation on the Y axis. The rotation is defined by its
   * start angle and its end angle. Both angles are in degrees. The rotation
   * is performed around a center point on the 2D space, defined by a pair
   * of X and Y coordinates, called centerX and centerY.
   * 
   * @param fromDegrees the start angle of the 3D rotation
   * @param toDegrees the end angle of the 3D rotation
   * @param depth not used by the transformation
   * @param offsetY not used by the transformation
   * @param centerX the X center of the 3D rotation
   * @param centerY the Y center of the 3D rotation
   */
  public Rotate3dAnimation(float fromDegrees, float toDegrees, float depth, float offsetY, float centerX, float centerY) {
    this.fromDegrees = fromDegrees;
    this.toDegrees = toDegrees;
    this.depth = depth;
    this.offsetY = offsetY;
    this.centerX = centerX;
    this.centerY = centerY;
  }

  /**
   * @inheritDoc
   */
  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    // Current angle; for example, 0 to 90 at time 0.5 gives 45.
    final float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
    final float centerX = this.centerX;
    final float centerY = this.centerY;
    final Matrix matrix = t.getMatrix();

    // 超过±76度时固定为±90度
    if (degrees <= -76.0f) {
      camera.save();
      camera.rotateY(-90f);
      camera.getMatrix(matrix);
      camera.restore();
    } else if (degrees >= 76.0f) {
      camera.save();
      camera.rotateY(90f);
      camera.getMatrix(matrix);
      camera.restore();
    } else {
      camera.save();
      // The rotation pivots at depth centerX by translating there and back. The depth and offsetY
      // fields are not read.
      camera.translate(0.0f, 0.0f, centerX);
      camera.rotateY(degrees);
      camera.translate(0.0f, 0.0f, -centerX);
      camera.getMatrix(matrix);
      camera.restore();
    }
    // Moves the pivot from the origin to (centerX, centerY).
    matrix.preTranslate(-centerX, -centerY);
    matrix.postTranslate(centerX, centerY);
  }

  @Override
  public void initialize(int width, int height, int parentWidth, int parentHeight) {
    super.initialize(width, height, parentWidth, parentHeight);
    // camera exists only after initialize(), which must precede applyTransformation.
    camera =  new Camera();
  }
}
