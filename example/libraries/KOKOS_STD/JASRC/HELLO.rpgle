     D MSG             S             30    INZ('Hello from RPG')
     C     MSG           DSPLY
     C                   SETON                                        LR
