package com.aldator.odontosmart;

/**
 * Página CIUDAD de RankingNacional: el ranking de la ciudad del jugador, mostrado como el nacional.
 */
public class FragmentRankingCiudad extends FragmentRankingNacional {

    @Override
    protected String getClaveRanking() {
        return "ciudad";
    }
}
