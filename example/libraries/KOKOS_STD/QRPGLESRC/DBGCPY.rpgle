     D STEP            S              5  0
     C                   EVAL      STEP = 10
