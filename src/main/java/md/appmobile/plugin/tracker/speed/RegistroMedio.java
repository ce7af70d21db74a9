/*
 * Mutable record of one sample: a long time value, latitude, longitude and a float speed, with a
 * one-line and a multi-line text form.
 */
package md.appmobile.plugin.tracker.speed;

public class RegistroMedio {

	public long tiempoMS;
	public double latitud;
	public double longitud;
	public float velocidad;

	public RegistroMedio(){

	}

	public RegistroMedio(long tiempo, double lat, double lon, float velocidad ){

		this.tiempoMS = tiempo;
		this.latitud = lat;
		this.longitud = lon;
		this.velocidad = velocidad;
	}
	
	/**
	 * Joins the fields with " | " in declaration order, for example 1000 | 42.5 | -8.1 | 3.5.
	 */
	public String showRegistro(){
		
		String toret = "";
		toret += tiempoMS;
		toret += " | ";
		toret += latitud;
		toret += " | ";
		toret += longitud;
		toret += " | ";
		toret += velocidad;
		
		return toret;
	}

	@Override
	public String toString() {
		String toret = "";
		toret += "[\n";

		toret +="\ttiempoMS="+tiempoMS+"\n";
		toret +="\tlatitud="+latitud+"\n";
		toret +="\tlongitud="+longitud+"\n";
		toret +="\tvelocidad="+velocidad+"\n";
		// Because the previous line already ends in a newline, this leaves a blank line before the
		// closing bracket.
		toret +="\n]";

		return toret;
	}
}
