-- Text course 1 (船舶操纵与避碰): question texts, ids 1..4999 (the same ids are in the course's user db).
-- key: right letters (choice), ';'-separated blank answers with '_' alternatives (fill-in), reference answer
-- (free answer), or the ids of the parts (999 group). t2: the stem; t3..: the options; note: the analysis.
-- Chapter 1.1.1 (content 1010101); question 1 shows an image from the storage folder (c1j/c1fig1.png).
INSERT INTO question (id, content_id, type, key, note, t2, t3, t4, t5, t6) VALUES
 (1, 1010101, 4, 'B', '旋回初径约为旋回直径的0.9至1.2倍。', '如图<img>c1fig1.png</img>所示，船舶旋回时，船首转过90度时其重心的横移距离称为：', '进距', '横距', '旋回初径', '旋回直径'),
 (2, 1010101, 4, 'C', '满舵旋回时，船首转过180度时重心的横移距离称为旋回初径。', '船舶满舵旋回，船首转过180度时重心的横移距离称为：', '进距', '横距', '旋回初径', '漂角');
INSERT INTO question (id, content_id, type, key, note, t2, t3, t4) VALUES
 (3, 1010101, 2, 'A', '浅水中船舶旋回性变差，旋回圈增大。', '船舶在浅水中航行时，旋回圈将增大。', '对', '错');
INSERT INTO question (id, content_id, type, key, note, t2, t3) VALUES
 (4, 1010100, 1, 'A', '旋回要素包括进距、横距、旋回初径、旋回直径等。', '下列属于旋回要素的是：', '进距');
-- Chapter 1.2 (content 1020000)
INSERT INTO question (id, content_id, type, key, note, t2, t3, t4, t5) VALUES
 (5, 1020000, 3, 'A', '底质为泥或沙泥时抓力最好。', '下列底质中，锚的抓力最好的是：', '泥底', '岩石底', '珊瑚底');
INSERT INTO question (id, content_id, type, key, note, t2, t3, t4, t5) VALUES
 (6, 1020000, 103, 'AC', '抛锚前应估计水深和底质，并控制好余速。', '抛锚前应做好的准备有（多选）：', '了解水深和底质', '加速前进', '控制余速');
INSERT INTO question (id, content_id, type, key, note, t2, t3, t4, t5, t6) VALUES
 (7, 1020000, 104, 'ABD', '走锚的征兆：船首不再迎风，锚链时松时紧，船位移动。', '判断走锚的方法有（多选）：', '船首不再迎风', '锚链时松时紧', '主机转速升高', '定位显示船位持续移动');
INSERT INTO question (id, content_id, type, key, note, t2) VALUES
 (8, 1020000, 201, '3_三', '一般出链长度为水深的3至4倍以上，此处取最少倍数。', '在良好底质、风浪不大时，出链长度一般至少为水深的______倍。');
INSERT INTO question (id, content_id, type, key, note, t2) VALUES
 (9, 1020000, 300, '减速、调整航向使船首迎风，备车备锚，加强值班，必要时松链或动车。', '答出减速、迎风、备车、值班等要点即可。', '简述大风浪中锚泊船防止走锚的措施。');
-- Chapter 2.1 (content 2010000)
INSERT INTO question (id, content_id, type, key, note, t2, t3, t4, t5, t6) VALUES
 (10, 2010000, 4, 'A', '规则第5条要求保持正规瞭望。', '《国际海上避碰规则》要求船舶在任何时候都应使用视觉、听觉以及适合当时环境的一切有效手段保持：', '正规的瞭望', '安全航速', '避让行动', '号灯显示');
INSERT INTO question (id, content_id, type, key, note, t2, t3) VALUES
 (11, 2010000, 1, 'A', '安全航速须考虑能见度、通航密度等因素。', '决定安全航速应考虑的因素之一是：', '能见度');
INSERT INTO question (id, content_id, type, key, note, t2, t3, t4, t5, t6) VALUES
 (12, 2010000, 104, 'ACD', '雷达的使用有其局限性，不能仅凭不充分的信息作出推断。', '关于雷达观测，正确的是（多选）：', '应进行系统观测', '可凭不充分的雷达信息作出推断', '应及早进行雷达标绘', '应考虑雷达的局限性');
INSERT INTO question (id, content_id, type, key, note, t2, t3, t4, t5, t6, t7) VALUES
 (13, 2010000, 5, 'D', '能见度不良时应以安全航速行驶，机动船应备车。', '能见度不良时，机动船应：', '加速通过', '停车漂航', '关闭雷达', '以安全航速行驶并备车', '只鸣放一长声');
INSERT INTO question (id, content_id, type, key, note, t2) VALUES
 (14, 2010000, 202, '1_一;2_二', '能见度不良时机动船对水移动每隔不超过2分钟鸣放一长声，停车时鸣放两长声。', '能见度不良时，机动船对水移动时每隔不超过2分钟鸣放______长声；停车并不对水移动时鸣放______长声。'),
 (15, 2010000, 301, '应立即采取避让行动，必要时停车或倒车，把船停住。', '要点：立即行动、停船。', '在能见度不良时，听到他船雾号显似在本船正横以前，应如何行动？');
-- Chapter 2.2 (content 2020000)
INSERT INTO question (id, content_id, type, key, note, t2, t3, t4) VALUES
 (16, 2020000, 2, 'B', '桅灯为白色。', '机动船的桅灯是红色的。', '对', '错');
INSERT INTO question (id, content_id, type, key, note, t2, t3, t4, t5, t6, t7, t8) VALUES
 (17, 2020000, 6, 'C', '舷灯的水平光弧为112.5度。', '舷灯的水平光弧为：', '135度', '225度', '112.5度', '360度', '67.5度', '180度');
INSERT INTO question (id, content_id, type, key, note, t2, t3, t4, t5, t6, t7, t8, t9, t10) VALUES
 (18, 2020000, 108, 'ACEG', '失去控制的船白天显示两个球体，夜间两盏环照红灯。', '关于号灯号型，正确的是（多选）：', '在航失控船夜间显示垂直两盏环照红灯', '锚泊船白天显示两个球体', '失控船白天显示垂直两个球体', '拖带长度超过200米时显示一个球体', '锚泊船白天在前部显示一个球体', '尾灯为红色', '限于吃水的船可显示一个圆柱体', '舷灯为白色'),
 (19, 2020000, 7, 'G', '拖带灯为黄色，显示在尾灯上方。', '拖带灯的颜色是：', '白色', '红色', '绿色', '蓝色', '紫色', '橙色', '黄色', NULL);
INSERT INTO question (id, content_id, type, key, note, t2) VALUES
 (20, 2020000, 203, '白_白色;红_红色;绿_绿色', '桅灯白色，左舷灯红色，右舷灯绿色。', '桅灯为______色，左舷灯为______色，右舷灯为______色。'),
 (21, 2020000, 300, '在航机动船显示桅灯、舷灯和尾灯；船长50米及以上的还应显示第二盏桅灯。', '答出桅灯、舷灯、尾灯即可。', '简述在航机动船应显示的号灯。');
INSERT INTO question (id, content_id, type, key, note, t2, t3, t4, t5, t6, t7, t8, t9, t10) VALUES
 (22, 2020000, 8, 'E', '锚泊船夜间显示环照白灯。', '锚泊船夜间应显示的号灯是：', '红灯', '绿灯', '黄灯', '蓝灯', '环照白灯', '闪光黄灯', '紫灯', '橙灯');
-- Chapter 3.1 (content 3010000): two groups (999) whose parts (type 1004 in the user db) are 31, 32 and 34, 35.
INSERT INTO question (id, content_id, type, key, note, t2) VALUES
 (30, 3010000, 999, '31;32', '对遇局面中两船应各自向右转向。', '两艘机动船在夜间对遇，互见对方的桅灯成一直线和两盏舷灯。根据以上情况回答下列问题：'),
 (33, 3010000, 999, '34;35', '追越船应给被追越船让路，直至最后驶过让清。', '甲船从乙船正横后大于22.5度的方向赶上乙船。根据以上情况回答下列问题：');
INSERT INTO question (id, content_id, type, key, note, t2, t3, t4, t5, t6) VALUES
 (31, 3010000, 4, 'A', '此为对遇局面。', '两船构成：', '对遇局面', '交叉相遇局面', '追越', '无碰撞危险'),
 (32, 3010000, 4, 'B', '对遇时两船均应向右转向。', '两船应：', '各自向左转向', '各自向右转向', '保向保速', '倒车'),
 (34, 3010000, 4, 'C', '从正横后大于22.5度赶上为追越。', '甲船是：', '直航船', '对遇船', '追越船', '失控船'),
 (35, 3010000, 4, 'D', '追越船让路，直至驶过让清。', '让路船是：', '乙船', '两船都不是', '两船都是', '甲船');
INSERT INTO question (id, content_id, type, key, note, t2, t3, t4, t5, t6) VALUES
 (36, 3010000, 4, 'B', '交叉相遇时有他船在本船右舷的船应给他船让路。', '两艘机动船交叉相遇致有构成碰撞危险时，让路船是：', '他船在本船左舷的船', '他船在本船右舷的船', '船长较短的船', '航速较低的船');
