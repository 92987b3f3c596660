/*
 * Plain holder for one community list entry: seven strings, the float calificacion and the boolean
 * temaAnterior, which the empty constructor leaves at null, 0 and false.
 */
package com.aldator.odontosmart;

public class ContenidoListViewComunidad{
	String nombreUsuario, nombreExperto, fechaConsulta,
			preguntaUsusario, respuestaExperto, id_chat, especialidad, fotoUsuario;
	float calificacion;
	boolean temaAnterior;
	public ContenidoListViewComunidad(){

	}

	/**
	 * Argument order differs from field order, with fotoUsuario first and calificacion after
	 * preguntaUsusario, so callers must follow this signature.
	 */
	public ContenidoListViewComunidad(String fotoUsuario, String nombreUsuario, String nombreExperto, String fechaConsulta,
									  String especialidad, String preguntaUsusario,
									  float calificacion, String respuestaExperto, String id_chat, boolean temaAnterior ) {

		this.fotoUsuario =		fotoUsuario;
		this.nombreUsuario =	nombreUsuario;
		this.nombreExperto =	nombreExperto;
		this.fechaConsulta =	fechaConsulta;
		this.especialidad =		especialidad;
		this.preguntaUsusario = preguntaUsusario;
		this.calificacion =		calificacion;
		this.respuestaExperto = respuestaExperto;
		this.id_chat =			id_chat;
		this.temaAnterior = 	temaAnterior;
	}

}
