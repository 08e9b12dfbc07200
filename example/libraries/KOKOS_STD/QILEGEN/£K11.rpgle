      * £K11 Webservice integrations: function, method, sub (<setup>.<method>)
      * and payload in; error indicators and MD5 out; fields (50 name + 1000 or
      * 5000 value) in; the gateway content out
     D£K11DI           DS
     D £K11I_FU                       3
     D £K11I_ME                       3
     D £K11I_SB                      30
     D £K11I_PL                    1000
     D£K11DO           DS
     D £K11O_35                       1N
     D £K11O_36                       1N
     D £K11O_M5                      32
     D$K11SK           S           1050    DIM(20)
     D$K11EK           S           5050    DIM(5)
     D£K11SO           S           5000
     D£K11GO           S            100
      * one element of $K11EK
     D£K11E            DS
     D £K11E_NM                1     50
     D £K11E_VA               51   5050
