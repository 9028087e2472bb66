/*
 * Holds, as static strings, an HTML page and the JavaScript that a WebView runs to show a Google
 * Maps JavaScript API map with markers, polygons, polylines, a location indicator, driving routes
 * and place search. The page loads the API and the script files. On window load its initialize
 * function creates the shared global lists and location overlays, which the scripts later read by
 * name. Map setup has two steps: mySpinMapOptionsInit fills mapOptions and the option setters
 * adjust it, then mySpinMapInit builds the map from it, so overlays, places and routes need that
 * map first. Markers, polygons and polylines use array indices as ids, so their options entries
 * and overlays must be created in ascending id order, and map, marker and search events go back
 * through window.MySpinJavaScriptHandler.
 */
package com.bosch.myspin.serversdk.maps;

/**
 * Container for the HTML page and the JavaScript sources used by the map helper classes to trigger
 * events and draw map properties inside the WebView.
 * You might extend this class to replace individual scripts.
 */
public class MySpinJavaScriptSource
{
    /**
     * The map-canvas div fills the viewport, and the location globals are declared before any
     * script loads. The page loads the Maps API with the geometry and places libraries, then the
     * myspin*.js files by relative name. initialize runs only on window load and creates the
     * traffic layer and the empty overlay and options lists, so those globals are unset before
     * then; it does not create the map. The dot, direction arrow and accuracy marker get zIndex
     * 1002, 1001 and 1000, so the dot draws on top. locationCircle has zero opacity and zero
     * radius and only supplies bounds for sizing the accuracy marker.
     */
    protected static String htmlPage = "<!DOCTYPE html>" + "<html>" + "<head>" + "    <title>MySpinMap</title>"
            + "    <meta name='viewport' content='initial-scale=1.0, user-scalable=no'>"
            + "    <meta charset='utf-8'>" + "    <style>" + "        html, body, #map-canvas"
            + "        {" + "        margin: 0;" + "        padding: 0;" + "        width: 100%;"
            + "        height: 100%;" + "        }" + "    </style>" + "    <script>"
            + "    \tvar locationMarker;"
            + "\t\tvar locationMarkerDirection;"
            + "\t\tvar locationCircle;"
            + "\t\tvar locationCircleMarker;"
            + "\t\tvar defaultMarkerIcon;"
            + "    </script>"
            + "    <script src='https://maps.googleapis.com/maps/api/js?v=3.&key=&sensor=false&libraries=geometry,places'></script>"
            + "    <script src='myspinmap.js'></script>" + "    <script src='myspincircle.js'></script>"
            + "    <script src='myspinmarker.js'></script>" + "    <script src='myspinpolygon.js'></script>"
            + "    <script src='myspinpolyline.js'></script>" + "    <script src='myspinlocation.js'></script>"
            + "    <script src='myspinplaces.js'></script>" + "    <script src='myspindirections.js'></script>"
            + "    <script>function initialize(){"
            + "    trafficLayer = new google.maps.TrafficLayer();"
            + "\tcircleList = new Array();"
            + "\tcircleOptionsList = new Array();"
            + "\tmarkerList = new Array();"
            + "\tmarkerOptionsList = new Array();"
            + "\tinfoWindowList = new Array();"
            + "\tinfoWindowOptionsList = new Array();"
            + "\tpolygonList = new Array();"
            + "\tpolygonOptionsList = new Array();"
            + "\tpolylineList = new Array();"
            + "\tpolylineOptionsList = new Array();"
            + "\tlocationMarker = new google.maps.Marker("
            + "\t{"
            + "\t\ticon:"
            + "\t\t{"
            + "\t\t\tpath : google.maps.SymbolPath.CIRCLE,"
            + "        \tscale: 7.5,"
            + "        \tstrokeWeight: 1,"
            + "        \tfillColor: '#64c8eb',"
            + "        \tfillOpacity: 1,"
            + "        \trotation: 0,"
            + "\t\t},"
            + "\t\tflat: true,"
            + "\t\tclickable: false,"
            + "\t\tzIndex: 1002" + "     });" + "     locationMarkerDirection = new google.maps.Marker({"
            + "\t\ticon:"
            + "\t\t{"
            + "\t\t\tpath : google.maps.SymbolPath.FORWARD_OPEN_ARROW,"
            + "\t\t\tanchor: new google.maps.Point(0, 11),"
            + "        \tscale: 1,"
            + "        \tstrokeWeight: 2,"
            + "        \tfillColor: 'black',"
            + "        \tfillOpacity: 1,"
            + "        \trotation: 180,"
            + "\t\t},"
            + "\t\tflat: true,"
            + "\t\tclickable: false,"
            + "\t\tzIndex: 1001" + "     });" + "     locationCircleMarker = new google.maps.Marker("
            + "     {" + "\t\ticon:" + "\t\t{" + "\t\t\tpath : google.maps.SymbolPath.CIRCLE,"
            + "        \tscale: 7.5,"
            + "        \tstrokeWeight: 1.0,"
            + "        \tstrokeOpacity: 1.0,"
            + "        \tstrokeColor: '#000000'," + "        \tfillColor: '#64c8eb',"
            + "        \tfillOpacity: 0.4," + "\t\t}," + "\t\tflat: true,"
            + "\t\tclickable: false," + "\t\tzIndex: 1000" + "     });"
            + "     locationCircle = new google.maps.Circle({"
            + "      \tstrokeColor: '#000000'," + "      \tstrokeOpacity: 0.0,"
            + "      \tstrokeWeight: 0," + "      \tfillColor: '#000000',"
            + "      \tfillOpacity: 0.0," + "      \tradius: 0.0" + "      });" + "      defaultMarkerIcon = {"
            + "      \tpath: 'M 15.13,0.51 C 22.83,0.51 29.07,6.93 29.07,14.87 29.07,22.81 15.13,43.03 15.13,43.03 15.13,43.03 1.20,22.81 1.20,14.87 1.20,6.93 7.44,0.51 15.13,0.51 Z M 15.13,21.19 C 18.52,21.19 21.26,18.37 21.26,14.87 21.26,11.37 18.52,8.55 15.13,8.55 11.75,8.55 9.00,11.37 9.00,14.87 9.00,18.37 11.75,21.19 15.13,21.19 Z',"
            + "      \tfillColor: '#64C8EB'," + "\t\tfillOpacity: 1.0," + "\t\tscale: 0.7,"
            + "\t\tstrokeColor: '#354852'," + "\t\tanchor: new google.maps.Point(18, 38),"
            + "\t\tstrokeWeight: 1" + "\t  };" + "}" + "google.maps.event.addDomListener(window, 'load', initialize);"
            + "    </script>" + "</head>" + "<body><div id='map-canvas'></div></body>" + "</html>";

    /**
     * mySpinMapInit builds the map from mapOptions, so mySpinMapOptionsInit and any option setters
     * must run first; later option changes apply only through mySpinMapSetMapOptions. Five camera
     * events each report center, heading, tilt and zoom, so one move may report several times. Map
     * type codes 1 to 4 mean roadmap, satellite, terrain and hybrid; other codes change nothing.
     * mySpinMapMoveCameraZoomTo resizes the accuracy marker only if the zoom changed or an
     * accuracy was passed. That resize sets the CIRCLE symbol scale, a pixel radius, to half of
     * (NE.x − SW.x) × 2^zoom, because the bottomLeft.x terms cancel. For example, a 0.001-unit
     * span at zoom 15 gives 32.768 px and a scale of about 16.4.
     */
    protected static String mapScript = "" +
            "var map;" +
            "var mapOptions;" +
            "var trafficLayer;" +
            "function mapRefresh()" +
            "{" +
            "\tgoogle.maps.event.trigger(map, 'resize');" +
            "}" +
            "function mySpinMapInit()" +
            "{" +
            "\tmap = new google.maps.Map(document.getElementById('map-canvas'), mapOptions);" +
            "\tgoogle.maps.event.addListener(map, 'click', function(mouseEvent)" +
            "\t{" +
            "\t\twindow.MySpinJavaScriptHandler.mySpinMapOnClick(mouseEvent.latLng.lat(), mouseEvent.latLng.lng());" +
            "  \t});" +
            "  \tgoogle.maps.event.addListener(map, 'drag', function()" +
            "\t{" +
            "\t\twindow.MySpinJavaScriptHandler.mySpinMapOnMapDrag();" +
            "  \t});" +
            "  \tgoogle.maps.event.addListener(map, 'dragend', function()" +
            "\t{" +
            "\t\twindow.MySpinJavaScriptHandler.mySpinMapOnMapDragEnd();" +
            "  \t});" +
            "  \tgoogle.maps.event.addListener(map, 'dragstart', function()" +
            "\t{" +
            "\t\twindow.MySpinJavaScriptHandler.mySpinMapOnMapDragStart();" +
            "  \t});" +
            "\tgoogle.maps.event.addListener(map, 'bounds_changed', function()" +
            "\t{" +
            "\t\tvar center = map.getCenter();" +
            "\t\tvar bearing = map.getHeading();" +
            "\t\tvar tilt = map.getTilt();" +
            "\t\tvar zoom = map.getZoom();" +
            "\t\twindow.MySpinJavaScriptHandler.mySpinMapOnCameraChange(center.lat(), center.lng(), bearing, tilt, zoom);" +
            "  \t});" +
            "  \tgoogle.maps.event.addListener(map, 'center_changed', function()" +
            "\t{" +
            "\t\tvar center = map.getCenter();" +
            "\t\tvar bearing = map.getHeading();" +
            "\t\tvar tilt = map.getTilt();" +
            "\t\tvar zoom = map.getZoom();" +
            "\t\twindow.MySpinJavaScriptHandler.mySpinMapOnCameraChange(center.lat(), center.lng(), bearing, tilt, zoom);" +
            "  \t});" +
            "  \tgoogle.maps.event.addListener(map, 'heading_changed', function()" +
            "\t{" +
            "\t\tvar center = map.getCenter();" +
            "\t\tvar bearing = map.getHeading();" +
            "\t\tvar tilt = map.getTilt();" +
            "\t\tvar zoom = map.getZoom();" +
            "\t\twindow.MySpinJavaScriptHandler.mySpinMapOnCameraChange(center.lat(), center.lng(), bearing, tilt, zoom);" +
            "  \t});" +
            "  \tgoogle.maps.event.addListener(map, 'tilt_changed', function()" +
            "\t{" +
            "\t\tvar center = map.getCenter();" +
            "\t\tvar bearing = map.getHeading();" +
            "\t\tvar tilt = map.getTilt();" +
            "\t\tvar zoom = map.getZoom();" +
            "\t\twindow.MySpinJavaScriptHandler.mySpinMapOnCameraChange(center.lat(), center.lng(), bearing, tilt, zoom);" +
            "  \t});" +
            "  \tgoogle.maps.event.addListener(map, 'zoom_changed', function()" +
            "\t{" +
            "\t\tvar center = map.getCenter();" +
            "\t\tvar bearing = map.getHeading();" +
            "\t\tvar tilt = map.getTilt();" +
            "\t\tvar zoom = map.getZoom();" +
            "\t\twindow.MySpinJavaScriptHandler.mySpinMapOnCameraChange(center.lat(), center.lng(), bearing, tilt, zoom);" +
            "  \t});" +
            "}" +
            "function mySpinMapAddCircle(id)" +
            "{" +
            "\tcircleList[id].setMap(map);" +
            "\tmapRefresh();" +
            "}" +
            "function mySpinMapAddMarker(id)" +
            "{" +
            "\tmarkerList[id].setMap(map);" +
            "\tmapRefresh();" +
            "}" +
            "function mySpinMapAddPolygon(id)" +
            "{" +
            "\tpolygonList[id].setMap(map);" +
            "\tmapRefresh();" +
            "}" +
            "function mySpinMapAddPolyline(id)" +
            "{" +
            "\tpolylineList[id].setMap(map);" +
            "\tmapRefresh();" +
            "}" +
            "function mySpinMapMapType(type)" +
            "{" +
            "\tswitch(type)" +
            "\t{" +
            "\t\tcase 1:" +
            "\t\t\tmap.setMapTypeId(google.maps.MapTypeId.ROADMAP);" +
            "\t\t\tbreak;" +
            "\t\tcase 2:" +
            "\t\t\tmap.setMapTypeId(google.maps.MapTypeId.SATELLITE);" +
            "\t\t\tbreak;" +
            "\t\tcase 3:" +
            "\t\t\tmap.setMapTypeId(google.maps.MapTypeId.TERRAIN);" +
            "\t\t\tbreak;" +
            "\t\tcase 4:" +
            "\t\t\tmap.setMapTypeId(google.maps.MapTypeId.HYBRID);" +
            "\t\t\tbreak;" +
            "\t\tdefault:" +
            "\t}" +
            "\tmapRefresh();" +
            "}" +
            "function mySpinMapSetMapOptions()" +
            "{" +
            "\tmap.setOptions(mapOptions);" +
            "\tmapRefresh();" +
            "}" +
            "function mySpinMapTraffic(enabled)" +
            "{" +
            "\tif (enabled)" +
            "\t{" +
            "\t\ttrafficLayer.setMap(map);" +
            "\t}" +
            "\telse" +
            "\t{" +
            "\t\ttrafficLayer.setMap(null);" +
            "\t}" +
            "\tmapRefresh();" +
            "}" +
            "function mySpinMapMoveCameraZoomTo(zoom, accuracy)" +
            "{" +
            "    var oldZoom = map.getZoom();" +
            "    map.setZoom(zoom);" +
            "    if (oldZoom != zoom || accuracy != undefined)" +
            "    {" +
            "        mySpinAdjustAccuracyCircle();" +
            "    }" +
            "    mapRefresh();" +
            "}" +
            "function mySpinAdjustAccuracyCircle()" +
            "{" +
            "    if (locationCircleMarker.getMap())" +
            "    {" +
            "        var mapBounds = map.getBounds();" +
            "        var circleBounds = locationCircle.getBounds();" +
            "        var zoom = map.getZoom();" +
            "        if (mapBounds != undefined && circleBounds != undefined)" +
            "        {" +
            "            var topRight = map.getProjection().fromLatLngToPoint(mapBounds.getNorthEast());" +
            "            var bottomLeft = map.getProjection().fromLatLngToPoint(mapBounds.getSouthWest());" +
            "            var pointTopRight = map.getProjection().fromLatLngToPoint(circleBounds.getNorthEast());" +
            "            var pointBottomRight = map.getProjection().fromLatLngToPoint(circleBounds.getSouthWest());" +
            "            var scale = Math.pow(2, zoom);" +
            "            var pixelX0 = (pointBottomRight.x - bottomLeft.x) * scale;" +
            "            var pixelX1 = (pointTopRight.x - bottomLeft.x) * scale;" +
            "            var diff = pixelX1 - pixelX0;" +
            "            var icon = locationCircleMarker.get('icon');" +
            "            icon.scale = diff / 2;" +
            "            locationCircleMarker.setIcon(icon);" +
            "        }" +
            "    }" +
            "}" +
            "function mySpinMapMoveCameraCenter(lat, lon)" +
            "{" +
            "\tmap.panTo(new google.maps.LatLng(lat, lon));" +
            "}" +
            "function mySpinMapMoveCameraCenterZoom(lat, lon, zoom)" +
            "{" +
            "\tmap.setCenter(new google.maps.LatLng(lat, lon));" +
            "\tmySpinMapMoveCameraZoomTo(zoom);" +
            "}" +
            "function mySpinMapMoveCameraZoomBy(zoom)" +
            "{" +
            "\tmySpinMapMoveCameraZoomTo(map.getZoom() + zoom);" +
            "}" +
            "function mySpinMapMoveCameraZoomIn()" +
            "{" +
            "\tmySpinMapMoveCameraZoomTo(map.getZoom() + 1);" +
            "}" +
            "function mySpinMapMoveCameraZoomOut()" +
            "{" +
            "\tmySpinMapMoveCameraZoomTo(map.getZoom() - 1);" +
            "}" +
            "function mySpinMapOptionsInit()" +
            "{" +
            "\tvar noPOIStyle =" +
            "\t[" +
            "\t    {" +
            "\t        featureType: 'poi'," +
            "\t        elementType: 'labels'," +
            "\t        stylers:" +
            "\t        [" +
            "\t         \t{ visibility: 'off' }" +
            "\t        ]" +
            "\t    }," +
            "\t    {" +
            "\t    \tfeatureType: 'transit.station.airport'," +
            "\t    \telementType: 'labels'," +
            "\t    \tstylers:" +
            "\t    \t[" +
            "\t    \t\t{ visibility: 'off' }" +
            "\t    \t]" +
            "        }" +
            "\t];" +
            "\tmapOptions =" +
            "\t{" +
            "\t\tdisableDefaultUI: true," +
            "\t\tzoomControl: true," +
            "\t\tzoomControlOptions: {" +
            "\t\t    style: google.maps.ZoomControlStyle.SMALL," +
            "\t\t    position: google.maps.ControlPosition.RIGHT_BOTTOM" +
            "\t    }," +
            "\t\tzoom: 8," +
            "\t    center: new google.maps.LatLng(0, 0)," +
            "\t    styles: noPOIStyle" +
            "\t};" +
            "}" +
            "function mySpinMapOptionsMapType(type)" +
            "{" +
            "\tswitch(type)" +
            "\t{" +
            "\t\tcase 1:" +
            "\t\t\tmapOptions.mapTypeId = google.maps.MapTypeId.ROADMAP;" +
            "\t\t\tbreak;" +
            "\t\tcase 2:" +
            "\t\t\tmapOptions.mapTypeId = google.maps.MapTypeId.SATELLITE;" +
            "\t\t\tbreak;" +
            "\t\tcase 3:" +
            "\t\t\tmapOptions.mapTypeId = google.maps.MapTypeId.TERRAIN;" +
            "\t\t\tbreak;" +
            "\t\tcase 4:" +
            "\t\t\tmapOptions.mapTypeId = google.maps.MapTypeId.HYBRID;" +
            "\t\t\tbreak;" +
            "\t\tdefault:" +
            "\t}" +
            "}" +
            "function mySpinMapOptionsZoomControl(enabled)" +
            "{" +
            "\tmapOptions.zoomControl = enabled;" +
            "}" +
            "function mySpinMapOptionsMinZoom(min)" +
            "{" +
            "\tmapOptions.minZoom = min;" +
            "}" +
            "function mySpinMapOptionsMaxZoom(max)" +
            "{" +
            "\tmapOptions.maxZoom = max;" +
            "}";

    /**
     * Ids are indices into markerOptionsList, markerList and infoWindowList.
     * mySpinMarkerOptionsInit appends defaults (empty title and snippet, defaultMarkerIcon), the
     * setters fill entry id, and mySpinMarkerInit pushes the marker, so ids must be initialized in
     * order from 0. The event handlers find the marker's id by scanning markerList and report the
     * id and position. On click, the info window shows title and snippet joined by <br/> when both
     * are non-empty, otherwise the non-empty one, and stays closed when both are empty;
     * mySpinMarkerShowInfoWindow always joins both. mySpinMarkerRemove zooms out and back in by
     * one, which keeps the zoom but can fire camera callbacks.
     */
    protected static String markerScript = "" +
            "var markerList;" +
            "var markerOptionsList;" +
            "var infoWindowList;" +
            "function mySpinMarkerInit(id) {" +
            "    var marker = new google.maps.Marker(markerOptionsList[id]);" +
            "    var infowindow = new google.maps.InfoWindow({" +
            "        title : markerOptionsList[id].title," +
            "        snippet : markerOptionsList[id].snippet" +
            "    });" +
            "    google.maps.event.addListener(marker, 'click', function() {" +
            "        for (var id = 0; id < markerList.length; id++) {" +
            "            if (markerList[id] == marker) {" +
            "                var pos = markerList[id].getPosition();" +
            "                window.MySpinJavaScriptHandler.mySpinMarkerOnMarkerClick(id, pos.lat(), pos.lng());" +
            "                if (infoWindowList[id].title != '' || infoWindowList[id].snippet != '') {" +
            "                    var content;" +
            "                    if (infoWindowList[id].title != '' && infoWindowList[id].snippet != '') {" +
            "                        content = infoWindowList[id].title + '<br/>' + infoWindowList[id].snippet;" +
            "                    } else {" +
            "                        if (infoWindowList[id].title != '') {" +
            "                            content = infoWindowList[id].title;" +
            "                        }" +
            "                        if (infoWindowList[id].snippet != '') {" +
            "                            content = infoWindowList[id].snippet;" +
            "                        }" +
            "                    }" +
            "                    infoWindowList[id].setContent(content);" +
            "                    infoWindowList[id].open(map, marker);" +
            "                }" +
            "            }" +
            "        }" +
            "    });" +
            "    google.maps.event.addListener(marker, 'dragstart', function() {" +
            "        for (var id = 0; id < markerList.length; id++) {" +
            "            if (markerList[id] == marker) {" +
            "                var pos = markerList[id].getPosition();" +
            "                window.MySpinJavaScriptHandler.mySpinMarkerOnMarkerDragStart(id, pos.lat(), pos.lng());" +
            "            }" +
            "        }" +
            "    });" +
            "    google.maps.event.addListener(marker, 'dragend', function() {" +
            "        for (var id = 0; id < markerList.length; id++) {" +
            "            if (markerList[id] == marker) {" +
            "                var pos = markerList[id].getPosition();" +
            "                window.MySpinJavaScriptHandler.mySpinMarkerOnMarkerDragEnd(id, pos.lat(), pos.lng());" +
            "            }" +
            "        }" +
            "    });" +
            "    google.maps.event.addListener(marker, 'drag', function() {" +
            "        for (var id = 0; id < markerList.length; id++) {" +
            "            if (markerList[id] == marker) {" +
            "                var pos = markerList[id].getPosition();" +
            "                window.MySpinJavaScriptHandler.mySpinMarkerOnMarkerDrag(id, pos.lat(), pos.lng());" +
            "            }" +
            "        }" +
            "    });" +
            "    markerList.push(marker);" +
            "    infoWindowList.push(infowindow);" +
            "}" +
            "function mySpinMarkerDraggable(id, draggable) {" +
            "    markerList[id].setDraggable(draggable);" +
            "    markerList[id].setMap(null);" +
            "    markerList[id].setMap(map);" +
            "    mapRefresh();" +
            "}" +
            "function mySpinMarkerHideInfoWindow(id) {" +
            "    infoWindowList[id].close();" +
            "}" +
            "function mySpinMarkerIcon(id, icon) {" +
            "    markerList[id].setIcon(icon);" +
            "    markerList[id].setMap(map);" +
            "    mapRefresh();" +
            "}" +
            "function mySpinMarkerPosition(id, lat, lon) {" +
            "    markerList[id].setPosition(new google.maps.LatLng(lat, lon));" +
            "    markerList[id].setMap(map);" +
            "    mapRefresh();" +
            "}" +
            "function mySpinMarkerRemove(id) {" +
            "    markerList[id].setMap(null);" +
            "    map.setZoom(map.getZoom() - 1);" +
            "    map.setZoom(map.getZoom() + 1);" +
            "}" +
            "function mySpinMarkerShowInfoWindow(id) {" +
            "    var content = infoWindowList[id].title + '<br/>' + infoWindowList[id].snippet;" +
            "    infoWindowList[id].setContent(content);" +
            "    infoWindowList[id].open(map, markerList[id]);" +
            "}" +
            "function mySpinMarkerTitle(id, title) {" +
            "    infoWindowList[id].title = title;" +
            "}" +
            "function mySpinMarkerSnippet(id, snippet) {" +
            "    infoWindowList[id].snippet = snippet;" +
            "}" +
            "function mySpinMarkerVisible(id, visible) {" +
            "    markerList[id].setVisible(visible);" +
            "    markerList[id].setMap(null);" +
            "    markerList[id].setMap(map);" +
            "}" +
            "function mySpinMarkerOptionsInit() {" +
            "    markerOptionsList.push({" +
            "        title : ''," +
            "        snippet : ''," +
            "        icon: defaultMarkerIcon" +
            "    });" +
            "}" +
            "function mySpinMarkerOptionsAnchor(id, u, v) {" +
            "    markerOptionsList[id].anchorPoint = new google.maps.Point(u, v);" +
            "}" +
            "function mySpinMarkerOptionsDraggable(id, draggable) {" +
            "    markerOptionsList[id].draggable = draggable;" +
            "}" +
            "function mySpinMarkerOptionsIcon(id, icon) {" +
            "    markerOptionsList[id].icon = icon;" +
            "}" +
            "function mySpinMarkerOptionsPosition(id, lat, lon) {" +
            "    markerOptionsList[id].position = new google.maps.LatLng(lat, lon);" +
            "}" +
            "function mySpinMarkerOptionsTitle(id, title) {" +
            "    markerOptionsList[id].title = title;" +
            "}" +
            "function mySpinMarkerOptionsSnippet(id, snippet) {" +
            "    markerOptionsList[id].snippet = snippet;" +
            "}" +
            "function mySpinMarkerOptionsVisible(id, visible) {" +
            "    markerOptionsList[id].visible = visible;" +
            "}";

    /**
     * mySpinPolygonOptionsInit(id) pushes an empty object and then writes the path at index id, so
     * each id must equal the list's length before the push: 0, then 1, then 2. mySpinPolygonInit
     * likewise builds from options entry id and appends. The options setters only change that
     * entry, so they take effect only before mySpinPolygonInit. mySpinPolygonPath appends one
     * point to the live path, mySpinPolygonPathClear empties it, and mySpinPolygonRenew reapplies
     * the current paths with new style values. Each of these three detaches the polygon and then
     * puts it back on the map. mySpinPolygonVisible only toggles visibility, while
     * mySpinPolygonRemove detaches the polygon.
     */
    protected static String polygonScript = "" +
            "var polygonList;" +
            "var polygonOptionsList;" +
            "function mySpinPolygonInit(id)" +
            "{" +
            "\tvar polygon = new google.maps.Polygon(polygonOptionsList[id]);" +
            "    \tpolygonList.push(polygon);" +
            "}" +
            "function mySpinPolygonPathClear(id)" +
            "{" +
            "\tpolygonList[id].setPath(new Array());" +
            "\t" +
            "\tpolygonList[id].setMap(null);" +
            "\tpolygonList[id].setMap(map);" +
            "\tmapRefresh();" +
            "}" +
            "function mySpinPolygonPath(id, lat, lon)" +
            "{" +
            "\tvar path = polygonList[id].getPath();" +
            "\tpath.push(new google.maps.LatLng(lat, lon));" +
            "\tpolygonList[id].setPath(path);" +
            "\t" +
            "\tpolygonList[id].setMap(null);" +
            "\tpolygonList[id].setMap(map);" +
            "\tmapRefresh();" +
            "}" +
            "function mySpinPolygonRenew(id, fillAlpha, fillColor, geodesic, strokeAlpha, strokeColor, width, visible, zIndex)" +
            "{\t" +
            "\tvar paths = polygonList[id].getPaths();" +
            "\tpolygonList[id].setOptions({" +
            "\t\tpaths: paths," +
            "\t\tfillOpacity: fillAlpha," +
            "\t\tfillColor: fillColor," +
            "\t\tgeodesic: geodesic," +
            "\t\tstrokeOpacity: strokeAlpha," +
            "\t\tstrokeColor: strokeColor," +
            "\t\tstrokeWeight: width," +
            "\t\tvisible: visible," +
            "\t\tzIndex: zIndex" +
            "\t});" +
            "\t" +
            "\tpolygonList[id].setMap(null);" +
            "\tpolygonList[id].setMap(map);" +
            "\tmapRefresh();" +
            "}" +
            "function mySpinPolygonRemove(id)" +
            "{" +
            "\tpolygonList[id].setMap(null);" +
            "\tmapRefresh();" +
            "}" +
            "function mySpinPolygonVisible(id, visible)" +
            "{" +
            "\tpolygonList[id].setVisible(visible);" +
            "\tmapRefresh();" +
            "}" +
            "function mySpinPolygonOptionsInit(id)" +
            "{" +
            "\tpolygonOptionsList.push({});" +
            "\tpolygonOptionsList[id].path = new Array();" +
            "}" +
            "function mySpinPolygonOptionsAdd(id, lat, lon)" +
            "{" +
            "\tpolygonOptionsList[id].path.push(new google.maps.LatLng(lat, lon));" +
            "}" +
            "function mySpinPolygonOptionsFillColor(id, alpha, color)" +
            "{" +
            "\tpolygonOptionsList[id].fillOpacity = alpha;" +
            "\tpolygonOptionsList[id].fillColor = color;" +
            "}" +
            "function mySpinPolygonOptionsGeodesic(id, geodesic)" +
            "{" +
            "\tpolygonOptionsList[id].geodesic = geodesic;" +
            "}" +
            "function mySpinPolygonOptionsStrokeColor(id, alpha, color)" +
            "{" +
            "\tpolygonOptionsList[id].strokeOpacity = alpha;" +
            "\tpolygonOptionsList[id].strokeColor = color;" +
            "}" +
            "function mySpinPolygonOptionsStrokeWidth(id, width)" +
            "{" +
            "\tpolygonOptionsList[id].strokeWeight = width;" +
            "}" +
            "function mySpinPolygonOptionsVisible(id, visible)" +
            "{" +
            "\tpolygonOptionsList[id].visible = visible;" +
            "}" +
            "function mySpinPolygonOptionsZIndex(id, zIndex)" +
            "{" +
            "\tpolygonOptionsList[id].zIndex = zIndex;" +
            "}";

    /**
     * Polylines use the same id scheme with stroke styling only. Ids index polylineOptionsList and
     * polylineList, which both grow by push, so mySpinPolylineOptionsInit and mySpinPolylineInit
     * must be called with ascending ids starting at 0. Points added through
     * mySpinPolylineOptionsAdd count only before mySpinPolylineInit. After that,
     * mySpinPolylinePath appends to the live path; for example, two calls on an empty path leave a
     * two-point line. Path, clear and renew each end by putting the line on the map, even if
     * mySpinMapAddPolyline was never called for it. Renew keeps the path and replaces opacity,
     * color, geodesic, width, visibility and zIndex.
     */
    protected static String polylineScript = "" +
            "var polylineList;" +
            "var polylineOptionsList;" +
            "\tfunction mySpinPolylineInit(id)" +
            "{" +
            "\tvar polyline = new google.maps.Polyline(polylineOptionsList[id]);" +
            "    \tpolylineList.push(polyline);" +
            "}" +
            "function mySpinPolylinePathClear(id)" +
            "{" +
            "\tpolylineList[id].setPath(new Array());" +
            "\t" +
            "\tpolylineList[id].setMap(null);" +
            "\tpolylineList[id].setMap(map);" +
            "\tmapRefresh();" +
            "}" +
            "function mySpinPolylinePath(id, lat, lon)" +
            "{" +
            "\tvar path = polylineList[id].getPath();" +
            "\tpath.push(new google.maps.LatLng(lat, lon));" +
            "\tpolylineList[id].setPath(path);" +
            "\t" +
            "\tpolylineList[id].setMap(null);" +
            "\tpolylineList[id].setMap(map);" +
            "\tmapRefresh();" +
            "}" +
            "function mySpinPolylineRenew(id, alpha, color, geodesic, width, visible, zIndex)" +
            "{\t" +
            "\tvar path = polylineList[id].getPath();" +
            "\tpolylineList[id].setOptions({" +
            "\t\tpath: path," +
            "\t\tstrokeOpacity: alpha," +
            "\t\tstrokeColor: color," +
            "\t\tgeodesic: geodesic," +
            "\t\tstrokeWeight: width," +
            "\t\tvisible: visible," +
            "\t\tzIndex: zIndex" +
            "\t});" +
            "\t" +
            "\tpolylineList[id].setMap(null);" +
            "\tpolylineList[id].setMap(map);" +
            "\tmapRefresh();" +
            "}" +
            "function mySpinPolylineRemove(id)" +
            "{" +
            "\tpolylineList[id].setMap(null);" +
            "\tmapRefresh();" +
            "}" +
            "function mySpinPolylineVisible(id, visible)" +
            "{" +
            "\tpolylineList[id].setVisible(visible);" +
            "\tmapRefresh();" +
            "}" +
            "function mySpinPolylineOptionsInit(id)" +
            "{" +
            "\tpolylineOptionsList.push({});" +
            "\tpolylineOptionsList[id].path = new Array();" +
            "\t" +
            "}" +
            "function mySpinPolylineOptionsAdd(id, lat, lon)" +
            "{" +
            "\tpolylineOptionsList[id].path.push(new google.maps.LatLng(lat, lon));" +
            "}" +
            "function mySpinPolylineOptionsColor(id, alpha, color)" +
            "{" +
            "\tpolylineOptionsList[id].strokeOpacity = alpha;" +
            "\tpolylineOptionsList[id].strokeColor = color;" +
            "}" +
            "function mySpinPolylineOptionsGeodesic(id, geodesic)" +
            "{" +
            "\tpolylineOptionsList[id].geodesic = geodesic;" +
            "}" +
            "function mySpinPolylineOptionsVisible(id, visible)" +
            "{" +
            "\tpolylineOptionsList[id].visible = visible;" +
            "}" +
            "function mySpinPolylineOptionsWidth(id, width)" +
            "{" +
            "\tpolylineOptionsList[id].strokeWeight = width;" +
            "}" +
            "function mySpinPolylineOptionsZIndex(id, zIndex)" +
            "{" +
            "\tpolylineOptionsList[id].zIndex = zIndex;" +
            "}";

    /**
     * mySpinOnLocationChanged moves the dot, arrow, invisible circle and accuracy marker to one
     * point. When a rotation is given, it turns the arrow by getting, changing and setting its
     * icon so the change is applied. The previous radius is read before the new accuracy is set.
     * All four overlays are attached only when the dot is off the map, which happens on the first
     * fix or after mySpinRemoveLocation. A resize is forced when the accuracy changed or the old
     * radius was 0.0: a first fix of 25 resizes, while a second fix of 25 only refreshes. The var
     * lines have no initializers, so they keep any values already assigned.
     */
    protected static String locationScript = "" +
            "var locationMarker;" +
            "var locationCircle;" +
            "var oldAccuracy;" +
            "function mySpinOnLocationChanged(lat, lon, accuracy, rotation) {" +
            "\tif (rotation != undefined) {" +
            "\t\tvar symbol = locationMarkerDirection.get('icon');" +
            "\t\tsymbol.rotation = rotation;" +
            "\t\tlocationMarkerDirection.set('icon', symbol);" +
            "\t}" +
            "\tlocationMarkerDirection.setPosition(new google.maps.LatLng(lat, lon));" +
            "\tlocationMarker.setPosition(new google.maps.LatLng(lat, lon));" +
            "\tlocationCircle.setCenter(new google.maps.LatLng(lat, lon));" +
            "\tlocationCircleMarker.setPosition(new google.maps.LatLng(lat, lon));" +
            "\t" +
            "\toldAccuracy = locationCircle.getRadius();" +
            "\tlocationCircle.setRadius(accuracy);" +
            "\t" +
            "    if (!locationMarker.getMap()) " +
            "    {" +
            "        locationMarkerDirection.setMap(map);" +
            "        locationMarker.setMap(map);" +
            "        locationCircle.setMap(map);" +
            "        locationCircleMarker.setMap(map);" +
            "    }" +
            "    " +
            "    if(oldAccuracy != accuracy || oldAccuracy == 0.0)" +
            "    {" +
            "        mySpinMapMoveCameraZoomTo(map.getZoom(), accuracy);" +
            "    }" +
            "    else " +
            "    {" +
            "       mySpinMapMoveCameraZoomTo(map.getZoom());" +
            "    }" +
            "}" +
            "function mySpinRemoveLocation()" +
            "{" +
            "\tlocationMarkerDirection.setMap(null);" +
            "\tlocationMarker.setMap(null);" +
            "\tlocationCircle.setMap(null);" +
            "\tlocationCircleMarker.setMap(null);" +
            "\t" +
            "\tmapRefresh();" +
            "}";

    /**
     * The service and geocoder are created when the script is evaluated, so the Maps API must
     * already be loaded by then. mySpinAddRoute suppresses the renderer's own markers and draws
     * its own. The destination gets id 0 and stopover i gets id i+1; the origin gets none. Each
     * marker is titled 'title' and uses defaultMarkerIcon when the icon is falsy. String stopovers
     * are geocoded asynchronously and drawn at the first result on OK, so their markers can appear
     * late and leave gaps in routeMarkers, which mySpinRouteRemove skips. The driving route is
     * drawn only on an OK status, and failures are not reported. Each call replaces routeMarkers
     * and directionsDisplay, so removal reaches only the latest route.
     */
    protected static String directionsScript = "" +
            "var directionsService = new google.maps.DirectionsService();" +
            "var directionsDisplay;" +
            "var geocoder = new google.maps.Geocoder();" +
            "var routeMarkers;" +
            "function mySpinAddRoute(originLat, originLong, destLat, destLong, routeStopovers, customMarkerIcon) {" +
            "\trouteMarkers = new Array();" +
            "    directionsDisplay = new google.maps.DirectionsRenderer(" +
            "    {" +
            "    \tsuppressMarkers: true," +
            "    });" +
            "    " +
            "    directionsDisplay.setMap(map);" +
            "    " +
            "    var start = new google.maps.LatLng(originLat, originLong);" +
            "    var dest = new google.maps.LatLng(destLat, destLong);" +
            "    " +
            "    addRouteMarker(dest, 0, customMarkerIcon, 'title');" +
            "    " +
            "    var stopovers = new Array();" +
            "    " +
            "    for(var i = 0; i < routeStopovers.length; i++){" +
            "    \tstopovers[i] = new Object();" +
            "    \tstopovers[i].location = routeStopovers[i];" +
            "    \tstopovers[i].stopover = true;" +
            "    \taddRouteMarker(routeStopovers[i], i+1, customMarkerIcon, 'title');" +
            "    }" +
            "    " +
            "    var request = {" +
            "        origin: start," +
            "        destination: dest," +
            "        waypoints: stopovers," +
            "        travelMode: google.maps.TravelMode.DRIVING" +
            "    };" +
            "       " +
            "    directionsService.route(request, function(response, status) {" +
            "        if (status == google.maps.DirectionsStatus.OK) {" +
            "            directionsDisplay.setDirections(response);" +
            "        }" +
            "    });" +
            "}" +
            "function addRouteMarker(pos, id, icon, title) {" +
            "\tif(!icon)" +
            "\t{" +
            "\t\ticon = defaultMarkerIcon;" +
            "\t}" +
            "\t" +
            "\tif(typeof(pos) === 'string' || pos instanceof String)" +
            "\t{" +
            "\t\tgeocoder.geocode( { 'address': pos}, function(results, status) {" +
            "\t\t    if (status == google.maps.GeocoderStatus.OK) {" +
            "\t\t \t\tdrawMarker(results[0].geometry.location, id, icon, title);" +
            "\t \t\t}" +
            "\t\t});" +
            "\t}" +
            "\telse {" +
            "\t\tdrawMarker(pos, id, icon, title);" +
            "\t} " +
            "}" +
            "function drawMarker(pos, id, icon, title){" +
            "\trouteMarkers[id] = new google.maps.Marker({" +
            "\t\tposition: pos," +
            "\t\tmap: map," +
            "\t\ticon: icon," +
            "\t \ttitle: title" +
            "\t\t });" +
            "}" +
            "function mySpinRouteRemove() {" +
            "\tfor(var i = 0; i < routeMarkers.length; i++)" +
            "\t{" +
            "\t\tif(routeMarkers[i]) routeMarkers[i].setMap(null);" +
            "\t}" +
            "\tif(directionsDisplay) directionsDisplay.setMap(null);" +
            "}";

    /**
     * mySpinPlacesInit builds the PlacesService on the map, so it must follow mySpinMapInit and
     * come before any search. mySpinSearchForPlace runs a text search with the given query,
     * location and radius. On OK, the callback sends each result's formatted address, name,
     * latitude and longitude to the handler, then a finish call with 'OK'. For the six other
     * listed statuses it sends only the finish call with the status name, for example
     * 'ZERO_RESULTS' when nothing matched. Any status outside these seven gets no finish call, so
     * the handler receives nothing for that search.
     */
    protected static String placesScript = "" +
            "var service;" +
            "var infowindow;" +
            "function mySpinPlacesInit() {" +
            "    service = new google.maps.places.PlacesService(map);" +
            "}" +
            "function mySpinSearchForPlace(searchAddress, currentLat, currentLng, radius) {" +
            "    var currentLocation = new google.maps.LatLng(currentLat, currentLng);" +
            "    var request = {" +
            "        location : currentLocation," +
            "        radius : radius," +
            "        query : searchAddress" +
            "    };" +
            "    service.textSearch(request, mySpinSearchCallback);" +
            "}" +
            "function mySpinSearchCallback(results, status) {" +
            "    if (status == google.maps.places.PlacesServiceStatus.OK) {" +
            "        for (var i = 0; i < results.length; i++) {" +
            "            var place = results[i];" +
            "            window.MySpinJavaScriptHandler.mySpinAddSearchResult(place.formatted_address, place.name, place.geometry.location.lat(), place.geometry.location.lng());" +
            "        }" +
            "        window.MySpinJavaScriptHandler.mySpinOnSearchForPlacesFinished('OK');" +
            "    } else if (status == google.maps.places.PlacesServiceStatus.REQUEST_DENIED) {" +
            "        window.MySpinJavaScriptHandler.mySpinOnSearchForPlacesFinished('REQUEST_DENIED');" +
            "    } else if (status == google.maps.places.PlacesServiceStatus.ZERO_RESULTS) {" +
            "        window.MySpinJavaScriptHandler.mySpinOnSearchForPlacesFinished('ZERO_RESULTS');" +
            "    } else if (status == google.maps.places.PlacesServiceStatus.OVER_QUERY_LIMIT) {" +
            "        window.MySpinJavaScriptHandler.mySpinOnSearchForPlacesFinished('OVER_QUERY_LIMIT');" +
            "    } else if (status == google.maps.places.PlacesServiceStatus.UNKNOWN_ERROR) {" +
            "        window.MySpinJavaScriptHandler.mySpinOnSearchForPlacesFinished('UNKNOWN_ERROR');" +
            "    } else if (status == google.maps.places.PlacesServiceStatus.INVALID_REQUEST) {" +
            "        window.MySpinJavaScriptHandler.mySpinOnSearchForPlacesFinished('INVALID_REQUEST');" +
            "    } else if (status == google.maps.places.PlacesServiceStatus.ERROR) {" +
            "        window.MySpinJavaScriptHandler.mySpinOnSearchForPlacesFinished('ERROR');" +
            "    }" +
            "}";
}
