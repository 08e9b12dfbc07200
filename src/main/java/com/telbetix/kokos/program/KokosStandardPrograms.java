package com.telbetix.kokos.program;

public enum KokosStandardPrograms {
    EntityGraphicShapeManager("B£K04G"),
    EntityUpdateManager("B£K89G"),
    EntityOavReadManager("B£OAV0"),
    EntityDecodingManager("B£DEC0"),
    CsvPackerAndUnpacker("B£G43E"),
    InitializationService("B£INZ0");

    /**
     * name program
     */
    private String programName;

    /**
     *
     * @param programName name program
     */
    KokosStandardPrograms(String programName) {
        this.programName = programName;
    }

    /**
     * returns the name of the program
     * @return programName name program
     */
    public String programName() {
        return programName;
    }
}
