/*
 * Edits the navigator's current route by appending, prepending or inserting points, erasing points
 * near a position, or dropping the last point, with undo and redo stacks of whole routes. Unless
 * the vehicle is "beeline", new pieces come from the navigator's online router on a background
 * thread while an hourglass shows; otherwise the tapped point is joined directly. Each successful
 * edit pushes the replaced route onto routeHistory and clears redoRouteHistory, then writes
 * navigator.route and calls routeChangedListener. routeIsChanged marks unsaved edits, and only a
 * successful saveRoute, which writes the track as a KML file, clears it.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.dialogs.routing.routeplanner

import de.alsanor.framework.rungps.coreuv.components.navigator.Route
import de.alsanor.framework.rungps.coreuv.components.translation.Trans
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass
import de.alsanor.framework.rungps.coreuv.utils.FileUtils
import de.alsanor.framework.rungps.coreuv.utils.XmlUtils
import de.alsanor.framework.rungps.frameworks.geo_data.KML
import de.alsanor.framework.rungps.frameworks.gps.Position
import de.alsanor.framework.rungps.guiuv.UVGui
import de.alsanor.framework.rungps.guiuv.UVGuiObject
import de.alsanor.framework.rungps.guiuv.dialogs.UVToast
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Vector

/**
 * Holds no route of its own: every method reads and replaces the route held by RunGPSBase's
 * navigator, so the listener is called after each replacement.
 */
class RoutePlannerCore(var routeChangedListener: RouteChangedListener) {
    var routeIsChanged: Boolean = false
        private set
    /**
     * Undo stack whose last element is what undo restores; each edit pushes the route it replaces.
     */
    val routeHistory: MutableList<Route> = ArrayList<Route>()
    /**
     * Filled by undo with the route it replaced and cleared by every new edit, so redo only
     * replays steps that were undone.
     */
    val redoRouteHistory: MutableList<Route> = ArrayList<Route>()
    var mode: Mode = Mode.insertAtEnd

    enum class Mode {
        insertAtEnd, insertAtStart, insertInMiddle, eraser
    }

    fun insertRoute(
        to: Position, vehicle: String,
        guiObject: UVGuiObject
    ) {
        // Any mode other than the two end modes, eraser included, goes to inserRouteInMiddle.
        if (mode == Mode.insertAtEnd) this.inserRouteAtEnd(
            to,
            vehicle,
            guiObject
        )
        else if (mode == Mode.insertAtStart) this.inserRouteAtStart(
            to, vehicle, guiObject
        )
        else this.inserRouteInMiddle(to, vehicle, guiObject)
    }

    /**
     * Returns false at the first missing navigator, route or track, so true means a non-empty
     * track exists.
     */
    fun hasTrackPoints(): Boolean {
        val navigator = RunGPSBase.getInstance().navigator ?: return false
        val route = navigator.route ?: return false
        val oldTrack = route.GetTrack() ?: return false
        return !oldTrack.isEmpty()
    }

    fun inserRouteAtEnd(
        to: Position, vehicle: String,
        guiObject: UVGuiObject
    ) {
        val navigator = RunGPSBase.getInstance().navigator
        val route = navigator.route
        // A missing route or the "beeline" vehicle skips the router and appends the point as a
        // straight line.
        if (route != null && "beeline" != vehicle) {
            val from = route.finalTrackPosition
            HourGlass.show(Trans.t(618) + " ...")

            // The router request runs off the main thread; view redraws and the failure toast go
            // back through runOnUiThread.
            Thread {
                val onlineRouter = RunGPSBase.getInstance().navigator.GetOnlineRouter()
                onlineRouter.SetVehicle(vehicle)
                val newRoute = onlineRouter.MakeRoute(
                    from,
                    to,
                    UVStdProgressBar()
                )
                if (newRoute == null) UVGui.GetInstance()
                    .runOnUiThread(Runnable { UVToast.show("Failed to get route from www.route-server.example") })
                else {
                    val vSum = Vector<Position>()
                    // History is only pushed once both tracks are at hand, so a failed request
                    // leaves undo state and the route unchanged.
                    routeHistory.add(route)
                    redoRouteHistory.clear()
                    // The two tracks are joined as they are, with no removal of a shared point at
                    // the join.
                    vSum.addAll(route.GetTrack())
                    vSum.addAll(newRoute.GetTrack())
                    // Here the tapped point becomes the destination, while the start and middle
                    // variants use the last track point.
                    val completeNewRoute = Route(vSum, to, false)
                    RunGPSBase.getInstance().navigator.route = completeNewRoute
                    routeChangedListener.routeHasChanged()
                    UVGui.GetInstance()
                        .runOnUiThread(Runnable { guiObject.invalidate() })
                }
                HourGlass.hide()
            }.start()
        } else {
            val vSum = Vector<Position?>()
            if (route != null) routeHistory.add(route)
            redoRouteHistory.clear()
            if (route != null) vSum.addAll(route.GetTrack())
            // With no route, the new route consists of this single point.
            vSum.add(to)
            val completeNewRoute = Route(vSum, to, false)
            RunGPSBase.getInstance().navigator.route = completeNewRoute
            routeChangedListener.routeHasChanged()
            guiObject.invalidate()
        }

        // Set as soon as the thread is started, before the router answers, and also when the
        // request later fails.
        routeIsChanged = true
    }

    fun inserRouteAtStart(
        from: Position, vehicle: String,
        guiObject: UVGuiObject
    ) {
        val navigator = RunGPSBase.getInstance().navigator
        val route = navigator.route
        if (route != null && "beeline" != vehicle) {
            // Prepending routes from the tapped point to the current first track point, so the
            // route keeps its old end.
            val to = route.firstTrackPosition
            HourGlass.show(Trans.t(505) + " ...")

            Thread {
                val onlineRouter = RunGPSBase.getInstance().navigator.GetOnlineRouter()
                onlineRouter.SetVehicle(vehicle)
                val newRoute = onlineRouter.MakeRoute(from, to, UVStdProgressBar())
                if (newRoute == null) UVGui.GetInstance()
                    .runOnUiThread(Runnable { UVToast.show("Failed to get route from www.route-server.example") })
                else {
                    val vSum = Vector<Position>()
                    routeHistory.add(route)
                    redoRouteHistory.clear()
                    vSum.addAll(newRoute.GetTrack())
                    vSum.addAll(route.GetTrack())
                    // The last point of the joined track, which is the old route's last point,
                    // stays the destination.
                    val completeNewRoute = Route(vSum, vSum.elementAt(vSum.size - 1), false)
                    RunGPSBase.getInstance().navigator.route = completeNewRoute
                    routeChangedListener.routeHasChanged()
                    UVGui.GetInstance()
                        .runOnUiThread(Runnable { guiObject.invalidate() })
                }

                HourGlass.hide()
            }.start()
        } else {
            val vSum = Vector<Position>()
            if (route != null) routeHistory.add(route)
            redoRouteHistory.clear()
            // The tapped point goes first; with no route it is the whole track.
            vSum.add(from)
            if (route != null) vSum.addAll(route.GetTrack())
            val completeNewRoute = Route(
                vSum, vSum.elementAt(vSum.size - 1),
                false
            )

            RunGPSBase.getInstance().navigator.route = completeNewRoute
            routeChangedListener.routeHasChanged()
            guiObject.invalidate()
        }

        routeIsChanged = true
    }

    fun inserRouteInMiddle(
        newPos: Position, vehicle: String,
        guiObject: UVGuiObject
    ) {
        val navigator = RunGPSBase.getInstance().navigator

        val route = navigator.route
        if (route == null) return
        // Points before segmentIndex form startPiece and the rest endPiece; for example index 2 on
        // A,B,C,D gives A,B and C,D.
        val segmentIndex = route.findClosesetRouteSegmentIndex(newPos)

        val oldTrack = route.GetTrack()

        val startPiece: MutableList<Position> = ArrayList<Position>()
        val endPiece: MutableList<Position> = ArrayList<Position>()

        for (i in oldTrack.indices) {
            val p = oldTrack.elementAt(i)
            if (i < segmentIndex) startPiece.add(p)
            else endPiece.add(p)
        }

        if ("beeline" != vehicle) {
            // Routing needs a point on both sides of the split; otherwise the method returns
            // without an edit and without setting routeIsChanged.
            if (startPiece.isEmpty() || endPiece.isEmpty()) return
            val from = startPiece.last()
            val to = endPiece.first()
            HourGlass.show(Trans.t(505) + " ...")

            Thread {
                val onlineRouter = RunGPSBase.getInstance().navigator.GetOnlineRouter()
                onlineRouter.SetVehicle(vehicle)
                // Two requests in sequence, from the last point before the split to newPos and
                // from newPos to the first point after it; both must succeed.
                val newRoute1 = onlineRouter
                    .MakeRoute(
                        from,
                        newPos,
                        UVStdProgressBar()
                    )
                val newRoute2 = onlineRouter
                    .MakeRoute(
                        newPos,
                        to,
                        UVStdProgressBar()
                    )
                if (newRoute1 == null || newRoute2 == null) UVGui.GetInstance()
                    .runOnUiThread(Runnable { UVToast.show("Failed to get route from www.route-server.example") })
                else {
                    val vSum = Vector<Position>()
                    routeHistory.add(route)
                    redoRouteHistory.clear()
                    // Order keeps the old track's direction: start piece, both routed legs, then
                    // end piece.
                    vSum.addAll(startPiece)
                    vSum.addAll(newRoute1.GetTrack())
                    vSum.addAll(newRoute2.GetTrack())
                    vSum.addAll(endPiece)
                    val completeNewRoute = Route(vSum, vSum.elementAt(vSum.size - 1), false)
                    RunGPSBase.getInstance().navigator.route = completeNewRoute
                    routeChangedListener.routeHasChanged()
                    UVGui.GetInstance()
                        .runOnUiThread(Runnable { guiObject.invalidate() })
                }

                HourGlass.hide()
            }.start()
        } else {
            // Straight insertion places newPos between the pieces even when one of them is empty,
            // so it also works at either end.
            val vSum = Vector<Position?>()
            routeHistory.add(route)
            redoRouteHistory.clear()
            vSum.addAll(startPiece)
            vSum.add(newPos)
            vSum.addAll(endPiece)
            val completeNewRoute = Route(
                vSum, vSum.elementAt(vSum.size - 1),
                false
            )

            RunGPSBase.getInstance().navigator.route = completeNewRoute
            routeChangedListener.routeHasChanged()
            guiObject.invalidate()
        }
        routeIsChanged = true
    }

    fun erase(position: Position, radiusM: Int) {
        val navigator = RunGPSBase.getInstance().navigator
        val route = navigator.route
        if (route != null) {
            val vSum = Vector<Position?>()
            val oldTrack = route.GetTrack()

            // add all points outside of the radius
            for (p in oldTrack) {
                // Keeps only points farther than radiusM from position; a point exactly radiusM
                // away is removed because the test is strict.
                if (position.distanceTo(p) > radiusM) vSum.add(p)
            }

            // History is pushed even when no point lay within the radius, so undo may restore an
            // identical route.
            routeHistory.add(route)
            redoRouteHistory.clear()

            // Erasing every point leaves the navigator with no route rather than an empty one;
            // undo can bring it back.
            var newRoute = if (vSum.isEmpty()) null
            else Route(
                vSum, vSum.elementAt(vSum.size - 1),
                false
            )

            RunGPSBase.getInstance().navigator.route = newRoute
            routeChangedListener.routeHasChanged()
        }
        // Set even when there was no route to erase.
        routeIsChanged = true
    }

    fun removeLastPoint() {
        val navigator = RunGPSBase.getInstance().navigator
        val route = navigator.route
        if (route != null) {
            val oldTrack = Vector<Position?>()
            oldTrack.addAll(route.GetTrack())

            // An empty track returns before history is touched, so no empty undo step is added.
            if (oldTrack.isEmpty()) return

            routeHistory.add(route)
            redoRouteHistory.clear()

            oldTrack.removeAt(oldTrack.size - 1)

            // Removing the only point clears the route; otherwise the new last point becomes the
            // destination.
            val newRoute = if (oldTrack.isEmpty()) null
            else Route(
                oldTrack, oldTrack.elementAt(oldTrack.size - 1),
                false
            )

            RunGPSBase.getInstance().navigator.route = newRoute
            routeChangedListener.routeHasChanged()
        }
        routeIsChanged = true
    }

    fun undo() {
        if (routeHistory.isEmpty()) return

        // Takes the newest history entry and saves the current route on the redo stack, so undo
        // and redo move one route between the stacks.
        val newRoute = routeHistory.get(routeHistory.size - 1)
        routeHistory.removeAt(routeHistory.size - 1)
        redoRouteHistory.add(RunGPSBase.getInstance().navigator.route)
        RunGPSBase.getInstance().navigator.route = newRoute
        routeChangedListener.routeHasChanged()
        routeIsChanged = true
    }

    fun redo() {
        if (redoRouteHistory.isEmpty()) return

        // Mirrors undo: the newest redo entry becomes current and the replaced route returns to
        // routeHistory.
        val newRoute = redoRouteHistory.get(redoRouteHistory.size - 1)
        redoRouteHistory.removeAt(redoRouteHistory.size - 1)
        routeHistory.add(RunGPSBase.getInstance().navigator.route)
        RunGPSBase.getInstance().navigator.route = newRoute
        routeChangedListener.routeHasChanged()
        routeIsChanged = true
    }

    /**
     * Returns null when the route is saved or there is no route or its track is empty, and the
     * path of the file that could not be written otherwise; the callers show that path in their
     * error box. Only a successful save clears routeIsChanged.
     */
    fun saveRoute(): String? {
        val navigator = RunGPSBase.getInstance().navigator
        val route = navigator.route

        if (route != null) {
            val oldTrack = Vector<Position?>()
            oldTrack.addAll(route.GetTrack())

            if (oldTrack.isEmpty()) return null

            val kml = KML()
            kml.setTrackPositions(oldTrack)
            val kmlTree = kml.CreateXmlDocument()

            // The title from makeRouteTitle is stored on the route before writing, so it stays
            // even if the save fails.
            val name = FileMenuDialog.makeRouteTitle(route.name)

            route.name = name
            // Path is the routes directory, a separator, the title made into a file name by
            // FileUtils.makeFilename, and ".kml".
            val newFileName =
                RunGPSBase.getInstance().navigator.routes.dirPath +
                        File.separatorChar +
                        FileUtils.makeFilename(name) + ".kml"

            try {
                XmlUtils.save(kmlTree, newFileName)
            } catch (e: IOException) {
                e.printStackTrace()
                return newFileName
            }
            // Reached only after XmlUtils.save returned without an IOException.
            routeIsChanged = false
            return null
        }
        return null
    }
}
