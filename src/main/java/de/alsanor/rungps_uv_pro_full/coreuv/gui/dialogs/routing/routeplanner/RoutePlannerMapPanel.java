/*
 * Map view for the route planner. In every mode but the eraser, a tap that the base map does not
 * consume is converted from screen to geographic coordinates and inserted through the shared core,
 * using the stored vehicle. In eraser mode, each drag position erases route points within a radius
 * around the finger, and a translucent circle marks that area. Backspace, undo and redo forward to
 * the core and repaint.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.routing.routeplanner;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import de.alsanor.framework.rungps.coreuv.components.map.MapMode;
import de.alsanor.framework.rungps.coreuv.components.navigator.Route;
import de.alsanor.framework.rungps.coreuv.components.reference_position.ReferencePosition;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.gps.Coord2I;
import de.alsanor.framework.rungps.frameworks.gps.Position;
import de.alsanor.framework.rungps.guiuv.UVGui;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.controller.RunGPSController;
import de.alsanor.rungps_uv_pro_full.coreuv.gui.panels.MapPanel;

public class RoutePlannerMapPanel extends MapPanel {

    RoutePlannerCore routePlannerCore = null;
    Point eraserPosition = null;
    Paint eraserPaint = new Paint();
    /**
     * The eraser radius in screen pixels, scaled for the display. OnMouseMove converts it to a map
     * distance.
     */
    float eraserRadiusPixel = UVGui.Scale(15f);


    public RoutePlannerMapPanel(RoutePlannerCore routePlannerCore) {
        super(false);
        this.routePlannerCore = routePlannerCore;

        // show the single points of the route
        mapPainter.showRouteSinglePoints = true;

        eraserPaint.setStyle(Paint.Style.FILL);
        // A half-transparent orange fill (alpha 128 of 255) keeps the route visible under the
        // eraser circle.
        eraserPaint.setColor(Color.argb(128, 255, 128, 32));

        // The planner opens at the position the main map currently shows.
        SetMapPosition(RunGPSController.getInstance().GetMapPosition());
    }

    @Override
    public boolean OnMouseUp(int x, int y) {

        // The base map gets the event first. A new point is added only when it did not consume the
        // tap and the tap lies inside this panel.
        if (!super.OnMouseUp(x, y)) {
            // handle entry of a new waypoint

            if (IsWithin(x, y)) {
                if (routePlannerCore.getMode() != RoutePlannerCore.Mode.eraser) {
                    // insert a normal point

                    // translate to world position coordinates (lat, lon)
                    Position refPos = ReferencePosition.GetReferencePosition(false);
                    // x becomes relative to the panel, and y is flipped so the bottom edge is 0.
                    // With the panel top at y=100 and screen height H, a tap at y=100 maps to H,
                    // and a tap at y=100+H maps to 0.
                    Coord2I g =
                            new Coord2I(x - this.x, mapPainter.getScreenHeight() - y + this.y);
                    Position p = mapPainter.Screen2Earth(g, refPos);

                    String vehicle = RunGPSBase.getInstance().getUserProfile().GetExtendedParameter("vehicle", "foot");
                    routePlannerCore.insertRoute(p, vehicle, this);
                }
            }
        }

        // The tap counts as handled whenever it is inside the panel, whether or not a point was
        // added.
        return IsWithin(x, y);
    }

    /**
     * Returns 0 when the navigator holds no route.
     */
    int numberOfRoutePoints() {
        Route route = RunGPSBase.getInstance().getNavigator().getRoute();
        if (route == null)
            return 0;
        else
            return route.getNumberOfTrackPoints();
    }

    @Override
    public boolean OnMouseMove(int x, int y) {

        // Each move in eraser mode erases immediately, so a drag removes points all along its
        // path.
        if (routePlannerCore.getMode() == RoutePlannerCore.Mode.eraser) {

                // erase around the touched position
                eraserPosition = new Point(x, y);

                // translate to world position coordinates (lat, lon)
                Position refPos = ReferencePosition.GetReferencePosition(false);
                Coord2I g =
                        new Coord2I(x - this.x, mapPainter.getScreenHeight() - y + this.y);
                Position p = mapPainter.Screen2Earth(g, refPos);

                // calculate radius
                float eraserRadiusM = eraserRadiusPixel * (float) mapPainter.getProjectionFactor();

                routePlannerCore.erase(p, (int)eraserRadiusM);
                invalidate();

            // The move is consumed only inside the panel, and it is never passed on to the base
            // map while erasing.
            return IsWithin(x, y);

        } else
            return super.OnMouseMove(x, y);

    }

    /**
     * Fits the view to the training profile and route in full map mode, then restores the previous
     * mode so that only the computed translation and projection change.
     */
    void setMapToCenter() {
        MapMode oldmapmode = mapPainter.getMapMode();
        mapPainter.setMapMode(MapMode.Full);
        mapPainter.ComputeTranslationAndProjection(
                RunGPSBase.getInstance().getTrainingProfile(),
                RunGPSBase.getInstance().getNavigator().getRoute());
        mapPainter.setMapMode(oldmapmode);
    }

    void removeLastPoint() {
        routePlannerCore.removeLastPoint();
        invalidate();
    }

    void undo() {
        routePlannerCore.undo();
        invalidate();
    }

    void redo() {
        routePlannerCore.redo();
        invalidate();
    }

    @Override
    public void Paint(Canvas canvas) {
        super.Paint(canvas);

        // The circle is drawn only while the eraser mode is still active, because eraserPosition
        // remains set after the mode changes.
        if (eraserPosition != null &&
                routePlannerCore.getMode() == RoutePlannerCore.Mode.eraser) {
            // display eraser radius
            canvas.drawCircle(eraserPosition.x, eraserPosition.y, eraserRadiusPixel, eraserPaint);
        }
    }
}
