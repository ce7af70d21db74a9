package md.appmobile.plugin.tracker.speed;

import android.location.Location;

import java.util.LinkedList;

import md.appmobile.plugin.tracker.LocationUpdatesService;

/**
 * Velocidad media de las últimas posiciones registradas
 */
public class CalcularMedia {

    // Número de registros que se guardan
    private static final int N = 5;

    public static void addRegistroMedio(RegistroMedio registroMedio) {
        LinkedList<RegistroMedio> registros = LocationUpdatesService.registrosMedios;
        registros.add(registroMedio);
        while (registros.size() > N) {
            registros.removeFirst();
        }
    }

    /**
     * Recorrido de los registros hasta la nueva posición entre el tiempo transcurrido, en m/s; 0 si no
     * hay registros o no ha pasado el tiempo
     */
    public static float getVelocidadMediaNPosiciones(Location location) {
        LinkedList<RegistroMedio> registros = LocationUpdatesService.registrosMedios;
        if (registros.isEmpty()) {
            return 0;
        }
        RegistroMedio primero = registros.getFirst();
        long tiempoMS = location.getTime() - primero.tiempoMS;
        if (tiempoMS <= 0) {
            return 0;
        }
        float[] distancia = new float[1];
        float recorrido = 0;
        RegistroMedio anterior = primero;
        for (RegistroMedio registro : registros) {
            Location.distanceBetween(anterior.latitud, anterior.longitud, registro.latitud, registro.longitud, distancia);
            recorrido += distancia[0];
            anterior = registro;
        }
        Location.distanceBetween(anterior.latitud, anterior.longitud, location.getLatitude(), location.getLongitude(), distancia);
        recorrido += distancia[0];
        return recorrido / (tiempoMS / 1000f);
    }
}
